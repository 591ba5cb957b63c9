/*
 * Maps a textbook row to the ORMLite table textbook_table, keyed by the caller-supplied
 * textbookId. Ten fields are stored columns. id, isSubject and isAddtoShow lack @DatabaseField, so
 * they live only in memory and read back as 0 from the table. Getters and setters copy values with
 * no checks.
 */
package com.quavodor.ncert.modules.solutions.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.ncert.application.model.data.AppData;

@DatabaseTable(tableName = "textbook_table")
public class TextBookData extends AppData {

    /**
     * The primary key is not generated, so the caller must set it before saving. A second create
     * with the same value fails because the key must be unique.
     */
    @DatabaseField(id = true, columnName = "textbookId")
    private int textbookId;
    @DatabaseField
    private String textbookImage;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private String subjectname;
    /**
     * An int flag stored as an integer column, 0 when unset.
     */
    @DatabaseField
    private int isTextBookSolution;
    /**
     * Both flow fields are ints, so ordering by them is numeric.
     */
    @DatabaseField
    private int subjectFlow;
    @DatabaseField
    private int textBookFlow;
    @DatabaseField
    private int isNcert;

    /**
     * Separate from textbookId: getId returns this in-memory value, not the stored key, and it is
     * 0 on an object loaded from the table until set.
     */
    private int id;
    private int isSubject;

    @DatabaseField
    private String textBookName;
    @DatabaseField
    private int gradeId;
    private int isAddtoShow;

    public int getSubjectFlow() {
        return subjectFlow;
    }

    public void setSubjectFlow(int subjectFlow) {
        this.subjectFlow = subjectFlow;
    }

    public int getTextBookFlow() {
        return textBookFlow;
    }

    public void setTextBookFlow(int textBookFlow) {
        this.textBookFlow = textBookFlow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTextbookImage() {
        return textbookImage;
    }

    public void setTextbookImage(String textbookImage) {
        this.textbookImage = textbookImage;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public int getIsTextBookSolution() {
        return isTextBookSolution;
    }

    public void setIsTextBookSolution(int isTextBookSolution) {
        this.isTextBookSolution = isTextBookSolution;
    }

    public int getIsNcert() {
        return isNcert;
    }

    public void setIsNcert(int isNcert) {
        this.isNcert = isNcert;
    }

    public int getIsSubject() {
        return isSubject;
    }

    public void setIsSubject(int isSubject) {
        this.isSubject = isSubject;
    }

    public String getTextBookName() {
        return textBookName;
    }

    public void setTextBookName(String textBookName) {
        this.textBookName = textBookName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getIsAddtoShow() {
        return isAddtoShow;
    }

    public void setIsAddtoShow(int isAddtoShow) {
        this.isAddtoShow = isAddtoShow;
    }

}
