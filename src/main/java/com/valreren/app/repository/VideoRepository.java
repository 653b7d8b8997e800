package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Video;

/**
 * Repository for Video rows with no behaviour beyond the base repository.
 */
public class VideoRepository extends BaseRepository{
    public VideoRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Video.class);
    }

    @Override
    public Video findOneById(String id) {
        return (Video) super.findOneById(id);
    }
}
