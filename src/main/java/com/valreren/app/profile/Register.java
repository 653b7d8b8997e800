/*
 * Carries the values of the register and edit-profile forms to the tasks that send them. The empty
 * constructor starts a registration with every field null, while the attendee constructor copies
 * email, name, company, title, bio, url and six social links, leaving password, repeatPassword and
 * photo unset. Every other field has a plain getter and setter; repeatPassword is only written.
 */
package com.valreren.app.profile;

import com.valreren.app.model.Attendee;

import java.io.File;

/**
 * Profile data typed in the register and edit-profile forms, sent by the register and profile
 * update tasks; a null field is left out of the update.
 */
public class Register {

    private String email;
    private String password;
    private String repeatPassword;
    private String name;
    private String company;
    private String title;
    private String bio;
    private String web;
    /**
     * A local image file to upload, not a URL; the attendee constructor never sets it, so it stays
     * null until setPhoto is called.
     */
    private File photo;
    private String socialNetTwitter;
    private String socialNetLinkedin;
    private String socialNetFacebook;
    private String socialNetGooglePlus;
    private String socialNetYoutube;
    private String socialNetOther;

    /**
     * Used for registration: every field stays null until the form calls its setter.
     */
    public Register() {
    }

    /**
     * Starts from the attendee's current profile, so that an update sends it unchanged.
     */
    public Register(Attendee attendee) {
        // Copies values at construction; later changes to the attendee are not seen here.
        this.email = attendee.email;
        this.name = attendee.name;
        this.company = attendee.company;
        this.title = attendee.title;
        this.bio = attendee.bio;
        // The form's web field is filled from the attendee's url field.
        this.web = attendee.url;
        this.socialNetTwitter = attendee.getSocialNetTwitter();
        // The attendee getter is spelled getSocialNetLInkedin; its value goes into
        // socialNetLinkedin, which getSocialNetLinkedin returns.
        this.socialNetLinkedin = attendee.getSocialNetLInkedin();
        this.socialNetFacebook = attendee.getSocialNetFacebook();
        this.socialNetGooglePlus = attendee.getSocialNetGooglePlus();
        this.socialNetYoutube = attendee.getSocialNetYoutube();
        this.socialNetOther = attendee.getSocialNetOther();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Null for a Register built from an attendee, since the constructor does not copy a password.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * There is no getter for repeatPassword, so the value set here cannot be read back through
     * this class.
     */
    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public File getPhoto() {
        return photo;
    }

    public void setPhoto(File photo) {
        this.photo = photo;
    }

    public String getSocialNetTwitter() {
        return socialNetTwitter;
    }

    public void setSocialNetTwitter(String socialNetTwitter) {
        this.socialNetTwitter = socialNetTwitter;
    }

    public String getSocialNetLinkedin() {
        return socialNetLinkedin;
    }

    public void setSocialNetLinkedin(String socialNetLinkedin) {
        this.socialNetLinkedin = socialNetLinkedin;
    }

    public String getSocialNetFacebook() {
        return socialNetFacebook;
    }

    public void setSocialNetFacebook(String socialNetFacebook) {
        this.socialNetFacebook = socialNetFacebook;
    }

    public String getSocialNetGooglePlus() {
        return socialNetGooglePlus;
    }

    public void setSocialNetGooglePlus(String socialNetGooglePlus) {
        this.socialNetGooglePlus = socialNetGooglePlus;
    }

    public String getSocialNetYoutube() {
        return socialNetYoutube;
    }

    public void setSocialNetYoutube(String socialNetYoutube) {
        this.socialNetYoutube = socialNetYoutube;
    }

    public String getSocialNetOther() {
        return socialNetOther;
    }

    public void setSocialNetOther(String socialNetOther) {
        this.socialNetOther = socialNetOther;
    }
}
