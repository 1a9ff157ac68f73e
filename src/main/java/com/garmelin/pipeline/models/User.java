/*
 * Plain holder for a user's id, name, mail and auth token.
 */
package com.garmelin.pipeline.models;

public class User
{

    public String uid, name, mail, token;

    public User(String uid, String name, String mail, String token)
    {
        this.uid = uid;
        this.name = name;
        this.mail = mail;
        this.token = token;
    }

    public User()
    {

    }

}
