/*
 * One message item with id, subject, detail, image and read flag, all strings. Only id and read
 * can change after construction; the no-argument constructor leaves every field null. This class
 * shares its simple name with android.app.Notification, so imports decide which one a file means.
 */
package com.torlator.voip.entity;

public class Notification {

    private String id;
    private String subject;
    private String detail;
    private String image;
    private String read;

    public Notification() {
    }

    public Notification(String id, String subject, String detail, String image, String read) {
        this.id = id;
        this.subject = subject;
        this.detail = detail;
        this.image = image;
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDetail() {
        return detail;
    }

    public String getImage() {
        return image;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

}
