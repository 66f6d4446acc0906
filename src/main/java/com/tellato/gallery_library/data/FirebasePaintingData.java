/*
 * Holds one painting record as a plain data object that Firebase can map to and from a database
 * node, and that FireBaseLogicService.getPaintings also emits in arrays. Every field is public and
 * each has a matching getter and setter, so values can be read or written either way. The two maps
 * start empty, so a newly built object has non-null likes and views unless a setter puts null in.
 * The counters and the maps are separate fields, and nothing in the class keeps them in step.
 */
package com.tellato.gallery_library.data;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes Firebase skip properties in the stored data that match nothing in this class instead of
 * warning about them.
 */
@IgnoreExtraProperties
public class FirebasePaintingData {

    public String dataKey;
    public String projectName;
    public String projectAuthor;
    public String projectAuthorUID;
    public boolean isLocalTemplate;
    public String localTemplatePath;
    public String templateUrl;
    public String projectJsonUrl;
    public String thumbnailUrl;
    public int projectStatusId;
    public int likesCount;
    public int downloadsCount;
    /**
     * Keyed by String with Boolean values; likesCount is stored on its own and is not derived from
     * the size of this map, and the same holds for views.
     */
    public Map<String, Boolean> likes = new HashMap<>();
    public Map<String, Boolean> views = new HashMap<>();
    public long date;
    public float screenWidth;
    public float screenHeight;

    public boolean isLocalTemplate() {
        return isLocalTemplate;
    }

    public void setLocalTemplate(boolean localTemplate) {
        isLocalTemplate = localTemplate;
    }

    public String getProjectAuthor() {
        return projectAuthor;
    }

    public void setProjectAuthor(String projectAuthor) {
        this.projectAuthor = projectAuthor;
    }

    public String getProjectAuthorUID() {
        return projectAuthorUID;
    }

    public void setProjectAuthorUID(String projectAuthorUID) {
        this.projectAuthorUID = projectAuthorUID;
    }

    public String getProjectJsonUrl() {
        return projectJsonUrl;
    }

    public void setProjectJsonUrl(String projectJsonUrl) {
        this.projectJsonUrl = projectJsonUrl;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getLocalTemplatePath() {
        return localTemplatePath;
    }

    public void setLocalTemplatePath(String localTemplatePath) {
        this.localTemplatePath = localTemplatePath;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getProjectStatusId() {
        return projectStatusId;
    }

    public void setProjectStatusId(int projectStatusId) {
        this.projectStatusId = projectStatusId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public Map<String, Boolean> getLikes() {
        return likes;
    }

    public void setLikes(Map<String, Boolean> likes) {
        this.likes = likes;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public int getDownloadsCount() {
        return downloadsCount;
    }

    public void setDownloadsCount(int downloadsCount) {
        this.downloadsCount = downloadsCount;
    }

    public Map<String, Boolean> getViews() {
        return views;
    }

    public void setViews(Map<String, Boolean> views) {
        this.views = views;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(float screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public String toString() {
        // Prints every field, wrapping the String fields in single quotes; a null String prints as
        // the text null inside the quotes, for example dataKey='null', while numbers and maps are
        // printed bare.
        return "FirebasePaintingData{" +
                "dataKey='" + dataKey + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectAuthor='" + projectAuthor + '\'' +
                ", projectAuthorUID='" + projectAuthorUID + '\'' +
                ", isLocalTemplate=" + isLocalTemplate +
                ", localTemplatePath='" + localTemplatePath + '\'' +
                ", templateUrl='" + templateUrl + '\'' +
                ", projectJsonUrl='" + projectJsonUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", projectStatusId=" + projectStatusId +
                ", likesCount=" + likesCount +
                ", downloadsCount=" + downloadsCount +
                ", likes=" + likes +
                ", views=" + views +
                ", date=" + date +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                '}';
    }
}
