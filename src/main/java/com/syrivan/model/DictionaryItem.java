/*
 * ORMLite row of the dictionary_item table: a Russian text paired with its foreign-language text
 * and transcription, tagged with a language code and a category. The database assigns the id on
 * insert.
 */
package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dictionary_item")
public class DictionaryItem {

    /**
     * Values for the language column. ENGLISH maps to "uk", while the other constants use
     * lowercase country names.
     */
    public final static String ENGLISH = "uk";
    public final static String GERMANY = "germany";
    public final static String FRANCE = "france";
    public final static String TURKEY = "turkey";
    public final static String SPAIN = "spain";
    public final static String CHINA = "china";
    public final static String ITALY = "italy";
    public final static String HUNGARY = "hungary";

    /**
     * The id stays null until ORMLite creates the row.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String language;

    /**
     * The Java field names differ from the column names, so raw queries must use russian, foreign
     * and transcription.
     */
    @DatabaseField(columnName = "russian")
    private String russianText;

    @DatabaseField(columnName = "foreign")
    private String foreignText;

    @DatabaseField(columnName = "transcription")
    private String transcriptionText;

    @DatabaseField
    private String category;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRussianText() {
        return russianText;
    }

    public void setRussianText(String russianText) {
        this.russianText = russianText;
    }

    public String getForeignText() {
        return foreignText;
    }

    public void setForeignText(String foreignText) {
        this.foreignText = foreignText;
    }

    public String getTranscriptionText() {
        return transcriptionText;
    }

    public void setTranscriptionText(String transcriptionText) {
        this.transcriptionText = transcriptionText;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
