/*
 * Maps a book to the ORMLite table test_book and to JSON, ignoring unknown JSON properties; id is
 * the primary key.
 */
package com.nd.smartcan.frame;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A plain bean for the DAO tests. */
@DatabaseTable(tableName = "test_book")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Book {
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String title;
    @DatabaseField
    public int pages;
}
