/*
 * Parses one pushed message whose listings arrive as a JSON array string into Apartment objects.
 * It compares them with a previously saved message, marking unseen listings as new and reporting
 * whether any new one passes the user's room and rent limits.
 */
package com.quareren.snabben;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Message implements Serializable {

    private static final String TAG = "Message";

    private String id;
    private String timestamp;
    private Apartment[] apartments;

    public Message(String id, String timestamp, String apartments) {
        this.id = id;
        this.timestamp = timestamp;
        Gson gson = new GsonBuilder().create();
        // A malformed string makes Gson throw JsonSyntaxException out of the constructor, which
        // MessagingService catches.
        this.apartments = gson.fromJson(apartments, Apartment[].class);
    }

    @Override
    public String toString() {
        return id + ", " + timestamp;
    }

    public boolean containsAll(Apartment[] apartments) {
        // Uses Apartment.equals, so null fields in this message's listings match anything.
        return Arrays.asList(this.apartments).containsAll(Arrays.asList(apartments));
    }

    public boolean hasNewApartments(Apartment[] apartments) {

        List<Apartment> localApartmentList = Arrays.asList(apartments);
        boolean hasNewApartments = false;
        // Marks isNew on this message's own listings that the given array does not contain;
        // listings already marked are never reset here.
        for (Apartment apt : this.apartments) {
            if (!localApartmentList.contains(apt)) {
                apt.isNew = true;
                hasNewApartments = true;
            }
        }

        return hasNewApartments;
    }

    public boolean hasNewApartments(List<Apartment> apartments, int minRooms, int maxRent) {

        boolean hasNewApartments = false;
        // Every unseen listing gets isNew, but only those within the limits make the result true.
        // Unparseable values do not exclude. Example: with minRooms 2 and maxRent 8000, an unseen
        // listing with rooms "1" is marked but ignored, while rooms "3" with rent "n/a" makes the
        // result true.
        for (Apartment apt : this.apartments) {
            if (!apartments.contains(apt)) {
                apt.isNew = true;
                try {
                    int rooms = Integer.parseInt(apt.rooms);
                    if (rooms < minRooms)
                        continue;
                } catch (NumberFormatException e) {

                }
                try {
                    int rent = Integer.parseInt(apt.rent);
                    if (rent > maxRent)
                        continue;
                } catch (NumberFormatException e) {

                }
                hasNewApartments = true;
            }
        }

        return hasNewApartments;
    }

    public List<Apartment> getApartments() {
        return Arrays.asList(apartments);
    }
}
