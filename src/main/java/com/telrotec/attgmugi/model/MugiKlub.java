/*
 * Holds eleven String values for one item and lets Android pass it between components as a Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, so the two lists must change together. Adding a field to one list but not the
 * other shifts every later value into the wrong field. The only constructor takes a Parcel, so new
 * objects come from CREATOR, which the platform calls when it unparcels single objects or arrays.
 */
package com.telrotec.attgmugi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MugiKlub implements Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes: id, catname, title, catid, introtext,
     * fulltext, url, categoria_principal, latitud, longitud, imagen. A null written for any field
     * comes back as null.
     */
    protected MugiKlub(Parcel in) {
        id = in.readString();
        catname = in.readString();
        title = in.readString();
        catid = in.readString();
        introtext = in.readString();
        fulltext = in.readString();
        url = in.readString();
        categoria_principal = in.readString();
        latitud = in.readString();
        longitud = in.readString();
        imagen = in.readString();
    }

    /**
     * The Parcelable contract requires this exact name. The platform looks it up by reflection, so
     * renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<MugiKlub> CREATOR = new Creator<MugiKlub>() {
        @Override
        public MugiKlub createFromParcel(Parcel in) {
            return new MugiKlub(in);
        }

        @Override
        public MugiKlub[] newArray(int size) {
            return new MugiKlub[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setIntrotext(String introtext) {
        this.introtext = introtext;
    }

    public void setFulltext(String fulltext) {
        this.fulltext = fulltext;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategoria_principal(String categoria_principal) {
        this.categoria_principal = categoria_principal;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getId() {
        return id;
    }

    public String getCatname() {
        return catname;
    }

    public String getTitle() {
        return title;
    }

    public String getCatid() {
        return catid;
    }

    public String getIntrotext() {
        return introtext;
    }

    public String getFulltext() {
        return fulltext;
    }

    public String getUrl() {
        return url;
    }

    public String getCategoria_principal() {
        return categoria_principal;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getImagen() {
        return imagen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.catname);
        dest.writeString(this.title);
        dest.writeString(this.catid);
        dest.writeString(this.introtext);
        dest.writeString(this.fulltext);
        dest.writeString(this.url);
        dest.writeString(this.categoria_principal);
        dest.writeString(this.latitud);
        dest.writeString(this.longitud);
        dest.writeString(this.imagen);
    }

    private String id;
    private String catname;
    private String title;
    private String catid;
    private String introtext;
    private String fulltext;
    private String url;
    private String categoria_principal;
    private String latitud;
    private String longitud;
    private String imagen;

}
