package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.PersonData;

/**
 * Owns the PERSON table: the logged-in person (personId = the server id) and the guest's saved
 * details (personId = GUEST_USER_ID).
 */
public class PersonDBHandler extends CommonDBHandler<PersonData> {

	public PersonDBHandler(Context context) {
		super(context, "PERSON", PersonData.class, "appPersonId", true);
	}

	/**
	 * The stored person with this server id, or null.
	 */
	public PersonData getPerson(int personId) {
		return getFirst("personId = ?", new String[] { String.valueOf(personId) });
	}

	/**
	 * The guest's saved details, or null.
	 */
	public PersonData getGuestPerson() {
		return getPerson(GUEST_USER_ID);
	}

	/**
	 * Drops the registered people, keeping the guest's details.
	 */
	public void deleteRegisteredPersons() {
		delete("personId > ?", new String[] { "0" });
	}
}
