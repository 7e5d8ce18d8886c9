/*
 * Holds the Gson reply of a certification lookup: a dateVersion string and the certifications read
 * from the JSON entities array, exposed through plain getters and setters.
 */
package com.pellenex.eld.webservice.events.certificate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseListCertification {

  @SerializedName("dateVersion")
  private String dateVersion;

  @SerializedName("entities")
  private List<Certification> list;

  public String getDateVersion() {
    return dateVersion;
  }

  public void setDateVersion(String dateVersion) {
    this.dateVersion = dateVersion;
  }

  public List<Certification> getList() {
    return list;
  }

  public void setList(List<Certification> list) {
    this.list = list;
  }
}
