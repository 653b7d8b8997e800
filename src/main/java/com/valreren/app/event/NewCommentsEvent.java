package com.valreren.app.event;

public class NewCommentsEvent {

    int nbComments;

    public NewCommentsEvent(int nbComments) {
        this.nbComments = nbComments;
    }

    public int getNbComments() {
        return nbComments;
    }
}
