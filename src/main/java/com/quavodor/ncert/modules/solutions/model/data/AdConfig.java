/*
 * Holds three integer ad settings behind plain getters and setters that neither check nor convert
 * the values.
 */
package com.quavodor.ncert.modules.solutions.model.data;

public class AdConfig {
    private int AD_MAX_IN_DAY;

    public int getAD_MAX_IN_DAY() {
        return AD_MAX_IN_DAY;
    }

    public void setAD_MAX_IN_DAY(int AD_MAX_IN_DAY) {
        this.AD_MAX_IN_DAY = AD_MAX_IN_DAY;
    }

    private int AD_QUESTION_INTERVAL;

    public int getAD_QUESTION_INTERVAL() {
        return AD_QUESTION_INTERVAL;
    }

    public void setAD_QUESTION_INTERVAL(int AD_QUESTION_INTERVAL) {
        this.AD_QUESTION_INTERVAL = AD_QUESTION_INTERVAL;
    }

    /**
     * An int rather than a boolean, and it reads 0 until set.
     */
    private int AD_ENABLED;

    public int getAD_ENABLED() {
        return AD_ENABLED;
    }

    public void setAD_ENABLED(int AD_ENABLED) {
        this.AD_ENABLED = AD_ENABLED;
    }
}
