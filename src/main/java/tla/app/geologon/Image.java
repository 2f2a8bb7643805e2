package tla.app.geologon;

/**
 * One image or voice note as ImageList and AudioList show it.
 */
public class Image {

	String empname, cname, fdate, cdate, image_url, audio_url;

	public String getEmpname() {
		return empname;
	}

	public void setEmpname(String empname) {
		this.empname = empname;
	}

	public String getCname() {
		return cname;
	}

	// Returns the name it stores; the lists keep it for their name lists.
	public String setCname(String cname) {
		this.cname = cname;
		return cname;
	}

	public String getFdate() {
		return fdate;
	}

	public void setFdate(String fdate) {
		this.fdate = fdate;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}
}
