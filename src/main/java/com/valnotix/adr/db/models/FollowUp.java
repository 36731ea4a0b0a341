package com.valnotix.adr.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

/**
 * The media an account has put aside to send to a customer.
 */
public class FollowUp {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(foreign = true)
    private Account account;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<Media> medias;

    public void setAccount(Account account) {
        this.account = account;
    }

    public ForeignCollection<Media> getMedias() {
        return medias;
    }
}
