/*
 * Plain holder for one customer's values, all kept as strings and set one by one through setters.
 */
package tla.app.geologon;

/**
 * One customer of AddPO's customer spinner.
 */
public class CustomersPo {

	/**
	 * Only cid has a getter. The other fields are written by setters and read, if at all, straight
	 * from the package-private fields.
	 */
	String cid, cname, contact_person, phoneno, address1, address2, lat, lon, status, created_date;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}

	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
}
