/*
 * Plain holder for a note type's code and description, with a getter and setter for each.
 */
package tla.app.geologon;

public class NotesType {
		
	    private String notes_type_code;
	    
		private String notes_type_description;

		public String getNotes_type_code() {
			return notes_type_code;
		}

		public void setNotes_type_code(String notes_type_code) {
			this.notes_type_code = notes_type_code;
		}

		public String getNotes_type_description() {
			return notes_type_description;
		}

		public void setNotes_type_description(String notes_type_description) {
			this.notes_type_description = notes_type_description;
		}
	
}
