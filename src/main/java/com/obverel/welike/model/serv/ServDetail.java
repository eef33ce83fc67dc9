/*
 * Bundles a service item with its attachments and a care flag, and turns the attachments into a
 * list of Media. The attachments arrive as SkillMedia, which extends Media, so getMediaItems can
 * copy them straight into the media list it owns.
 */
package com.obverel.welike.model.serv;

import com.obverel.welike.model.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServDetail implements Serializable {
    private ServItem servItem;
    private List<Media> medias;
    private boolean isCare;
    private List<SkillMedia> attachments;

    /**
     * Creating the list here means getMediaItems returns an empty list, not null, while
     * attachments is unset.
     */
    public ServDetail() {
        medias = new ArrayList<>();
    }

    public ServItem getServItem() {
        return servItem;
    }

    public void setServItem(ServItem servItem) {
        this.servItem = servItem;
    }

    public boolean getIsCare() {
        return isCare;
    }

    public void setIsCare(boolean isCare) {
        this.isCare = isCare;
    }

    public List<SkillMedia> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<SkillMedia> attachments) {
        this.attachments = attachments;
    }

    // Rebuilds the media list from the attachments, if any; otherwise returns the previous list.
    public List<Media> getMediaItems() {
        if (attachments != null) {
            // Clearing first stops repeated calls from adding the same attachments twice. The same
            // list object is returned each time, so callers share it and see it refilled.
            medias.clear();
            for (int i = 0; i < attachments.size(); i++) {
                Media m = attachments.get(i);
                medias.add(m);
            }
        }
        return medias;
    }
}
