package com.obverel.welike.api.response;

import com.obverel.welike.model.serv.SkillMedia;
import com.obverel.welike.model.serv.UserSkill;

import java.util.List;

/**
 * A skill as result, with its media attachments beside it.
 */
public class SkillDetailRes extends CommonRes<UserSkill> {

    private List<SkillMedia> attachments;//技能附件

    public List<SkillMedia> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<SkillMedia> attachments) {
        this.attachments = attachments;
    }
}
