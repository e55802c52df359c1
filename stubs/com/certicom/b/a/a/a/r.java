package com.certicom.b.a.a.a;

import java.security.Principal;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Stand-in for the outside SSL toolkit's X.500 name, in the RFC 2253 form.
 */
public final class r implements Principal {

	private final String name;

	/**
	 * @param name the name in RFC 2253 form
	 */
	public r(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the value of the common name, or null if there is none
	 */
	public String b() {
		try {
			Object[] rdns = new LdapName(name).getRdns().toArray();
			for (int k = rdns.length - 1; k >= 0; k--)
				if (((Rdn) rdns[k]).getType().equalsIgnoreCase("CN"))
					return ((Rdn) rdns[k]).getValue().toString();
		} catch (InvalidNameException ex) {
			// a name that can't be parsed has no common name
		}
		return null;
	}

	public boolean equals(Object obj) {
		return obj instanceof r && ((r) obj).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
