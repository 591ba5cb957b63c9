/*
 * A plain bean filled through one setter per field. Getters exist only for the values the video
 * screens read, which are the thumbnail, file name, title, full path, subject and the app-layout
 * flag. No value is checked or converted when set, so a missing JSON field simply leaves its field
 * null.
 */
package com.quavodor.ncert.modules.solutions.model.data;

/**
 * A chapter video from the video list. Every value is kept as the server's text, so subject_id is
 * parsed by the caller. showapplayout marks the extra item at the end of the strip that is not a
 * video.
 */
public class VideoData {

    /**
     * Each string field stays null until its setter is called, and none has a default.
     */
    private String id;
    private String video_id;
    private String thumbnail;
    private String video_path;
    private String file_name;
    /**
     * Width and height are kept as text, so any caller that needs numbers must parse them.
     */
    private String width;
    private String height;
    private String title;
    private String free_duration;
    /**
     * This flag is stored as text, not as a boolean.
     */
    private String is_active;
    private String created;
    private String type;
    private String top_video;
    private String video_type;
    private String slo_id;
    private String is_active_map;
    private String slo_title;
    /**
     * This is stored separately from video_path. Neither value is derived from the other here.
     */
    private String full_video_path;
    private String subject_id;
    private String subject_name;
    /**
     * This defaults to false, so an item counts as the extra app-layout entry only after
     * setShowapplayout(true).
     */
    private boolean showapplayout;

    public void setId(String id) {
        this.id = id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFree_duration(String free_duration) {
        this.free_duration = free_duration;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTop_video(String top_video) {
        this.top_video = top_video;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public void setSlo_id(String slo_id) {
        this.slo_id = slo_id;
    }

    public void setIs_active_map(String is_active_map) {
        this.is_active_map = is_active_map;
    }

    public void setSlo_title(String slo_title) {
        this.slo_title = slo_title;
    }

    public String getFull_video_path() {
        return full_video_path;
    }

    public void setFull_video_path(String full_video_path) {
        this.full_video_path = full_video_path;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    /**
     * The getter is named getShowapplayout rather than isShowapplayout. Callers must use this
     * name.
     */
    public boolean getShowapplayout() {
        return showapplayout;
    }

    public void setShowapplayout(boolean showapplayout) {
        this.showapplayout = showapplayout;
    }

}
