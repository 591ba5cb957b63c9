/*
 * Maps a chapter row to the ORMLite table chapter_table, with five stored columns plus a
 * database-generated auto_increment key. isAddToShow has no @DatabaseField, so it is never written
 * and reads back as 0.
 */
package com.quavodor.ncert.modules.solutions.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.ncert.application.model.data.AppData;

@DatabaseTable (tableName = "chapter_table")
public class ChapterList extends AppData{
    @DatabaseField
    private int textBookId;
    // Not the table's key, so several rows may hold the same id.
    @DatabaseField
    private int id;
    @DatabaseField
    private int flow;
    @DatabaseField
    private String name;
    @DatabaseField
    private int isChapterDownloaded;
    // Assigned by the database on insert, which makes it the only unique key in this table.
    @DatabaseField(generatedId = true)
    private int auto_increment;
    // Exists only in memory; a value set here is lost once the row is saved and loaded again.
    private int isAddToShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(int textBookId) {
        this.textBookId = textBookId;
    }

    public int getAuto_increment() {
        return auto_increment;
    }

    public void setAuto_increment(int auto_increment) {
        this.auto_increment = auto_increment;
    }

    public int getIsChapterDownloaded() {
        return isChapterDownloaded;
    }

    public void setIsChapterDownloaded(int isChapterDownloaded) {
        this.isChapterDownloaded = isChapterDownloaded;
    }

    public int getIsAddToShow() {
        return isAddToShow;
    }

    public void setIsAddToShow(int isAddToShow) {
        this.isAddToShow = isAddToShow;
    }
}
