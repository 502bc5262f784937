// Stand-in for Google Play services (com.google.android.gms.plus.model.people.Person): the profile of the signed-in account.
package com.google.android.gms.plus.model.people;

public interface Person {
    interface Name {
        String getFormatted();
    }

    interface Image {
        String getUrl();
    }

    String getId();

    Name getName();

    String getDisplayName();

    String getNickname();

    Image getImage();
}
