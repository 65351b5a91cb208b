/*
 * Pairs a display name with an int icon value. Both are set by the constructor and can be replaced
 * through the setters.
 */
package com.telrotec.attgmugi.model;

public class IconoTexto {

    private String name;
    private int icon;

    public IconoTexto (String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getNombre() {
        return name;
    }

    public void setNombre(String name) {
        this.name = name;
    }

    public int getIcono() {
        return icon;
    }

    public void setIcono(int icon) {
        this.icon = icon;
    }
}
