/*
 * Carries one user photo record and is Serializable. equals and hashCode compare only photo_name,
 * photo_type and created, ignoring id and user_id, so two records with different ids but the same
 * name, type and creation time count as equal and collapse to one entry in a HashSet.
 */
package com.obverel.welike.model.profile;

import com.google.gson.annotations.SerializedName;
import com.obverel.welike.utils.DateTimeUtils;

import java.io.Serializable;

public class UserImg implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("user_id")
    public long user_id;
    @SerializedName("photo_name")
    public String photo_name;
    @SerializedName("photo_type")
    public String photo_type;
    /**
     * Set from DateTimeUtils.getNow() when the object is built with its constructor; Gson
     * overwrites it when the JSON has a created key.
     */
    @SerializedName("created")
    public String created = DateTimeUtils.getNow();

    public UserImg(long id, long user_id, String photo_name, String photo_type) {
    }

    /**
     * Compares photo_name, photo_type and created in turn, treating two nulls as equal and
     * returning false at the first mismatch; the class must match exactly, so a subclass never
     * equals a UserImg.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserImg userImg = (UserImg) o;

        if (photo_name != null ? !photo_name.equals(userImg.photo_name) : userImg.photo_name != null)
            return false;
        if (photo_type != null ? !photo_type.equals(userImg.photo_type) : userImg.photo_type != null)
            return false;
        return created != null ? created.equals(userImg.created) : userImg.created == null;

    }

    /**
     * Combines the same three fields equals uses, with null counted as 0, keeping equal objects on
     * equal hashes; with all three null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (photo_name != null ? photo_name.hashCode() : 0);
        result = 31 * result + (photo_type != null ? photo_type.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        return result;
    }
}
