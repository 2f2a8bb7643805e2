/*
 * Holds one customer record as plain strings, filled one field at a time through the setters. The
 * fields have package access, so other code in this package reads them directly and no getters are
 * needed.
 */
package tla.app.geologon;

/**
 * One customer record parsed by CustomerList.GetSearchResults.
 */
public class SearchResults {

	/**
	 * Every field starts as null and stays null until its setter is called; the dates and the
	 * remarks are kept as plain text with no parsing.
	 */
	String cust_id, cust_name, cust_code, cust_type1, cust_type2, cust_subtype1, cust_subtype2,
			creation_date, modified_date, customer_remarks;

	public void setcust_id(String cust_id) {
		this.cust_id = cust_id;
	}

	public void setcust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public void setcust_code(String cust_code) {
		this.cust_code = cust_code;
	}

	public void setcust_type1(String cust_type1) {
		this.cust_type1 = cust_type1;
	}

	public void setcust_type2(String cust_type2) {
		this.cust_type2 = cust_type2;
	}

	public void setcust_subtype1(String cust_subtype1) {
		this.cust_subtype1 = cust_subtype1;
	}

	public void setcust_subtype2(String cust_subtype2) {
		this.cust_subtype2 = cust_subtype2;
	}

	public void setcreation_date(String creation_date) {
		this.creation_date = creation_date;
	}

	public void setmodified_date(String modified_date) {
		this.modified_date = modified_date;
	}

	public void setcustomer_remarks(String customer_remarks) {
		this.customer_remarks = customer_remarks;
	}
}
