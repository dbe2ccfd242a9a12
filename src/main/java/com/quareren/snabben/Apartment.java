/*
 * Holds one listing's fields as strings, filled by Gson from the JSON array inside a Message and
 * carried with it, since both are Serializable. Message sets isNew when a listing is missing from
 * the earlier message, and AptAdapter uses it to highlight the row.
 */
package com.quareren.snabben;

import java.io.Serializable;

public class Apartment implements Serializable {

    String desc;
    String objNr;
    String rooms;
    String floor;
    String kvm;
    String rent;
    String moveInDate;
    String landlord;
    String url;

    public boolean isNew = false;

    // Apartment identity is determined by all but 'isNew' property
    @Override
    public boolean equals(Object obj) {
        // Only fields that are non-null on this object are compared, so a null field here matches
        // any value on the other side. For landlord "sigtunahem" the url is skipped, so two
        // listings that differ only in url count as equal.
        Apartment anotherApt = (Apartment) obj;
        boolean equals = true;
        if (landlord != null)
            equals = landlord.equals(anotherApt.landlord);
        if (desc != null)
            equals = equals && desc.equals(anotherApt.desc);
        if (objNr != null)
            equals = equals && objNr.equals(anotherApt.objNr);
        if (rooms != null)
            equals = equals && rooms.equals(anotherApt.rooms);
        if (floor != null)
            equals = equals && floor.equals(anotherApt.floor);
        if (kvm != null)
            equals = equals && kvm.equals(anotherApt.kvm);
        if (rent != null)
            equals = equals && rent.equals(anotherApt.rent);
        if (moveInDate != null)
            equals = equals && moveInDate.equals(anotherApt.moveInDate);
        if (!"sigtunahem".equals(landlord) && url != null)
            equals = equals && url.equals(anotherApt.url);
        return equals;
    }

    @Override
    public String toString() {
        return desc + ", Rent: " + rent + ", Move-in-date: " + moveInDate;
    }
}
