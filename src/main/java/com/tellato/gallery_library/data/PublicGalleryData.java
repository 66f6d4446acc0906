package com.tellato.gallery_library.data;

/**
 * A painting to send to the public gallery. The three file paths are relative to the external
 * storage directory; a null path sends no such file. A template path containing "templates" is a
 * template shipped with the app and is recorded by its path instead of being uploaded.
 */
public class PublicGalleryData {

    private String jsonFilePath;
    private String thumbFilePath;
    private String templateFilePath;
    private String authorName;
    private String authorUid;
    private String projectName;

    public PublicGalleryData(String jsonFilePath, String thumbFilePath, String templateFilePath,
                             String authorName, String authorUid, String projectName) {
        this.jsonFilePath = jsonFilePath;
        this.thumbFilePath = thumbFilePath;
        this.templateFilePath = templateFilePath;
        this.authorName = authorName;
        this.authorUid = authorUid;
        this.projectName = projectName;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public String getProjectName() {
        return projectName;
    }
}
