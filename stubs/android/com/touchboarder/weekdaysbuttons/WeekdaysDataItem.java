// Stand-in for the WeekdaysButtons library: WeekdaysDataItem, one day of the row (its position,
// its Calendar day, its label and whether it is selected).
package com.touchboarder.weekdaysbuttons;

public class WeekdaysDataItem {

    final int posicion;
    final int diaCalendario;
    private final String letras;
    boolean seleccionado;

    WeekdaysDataItem(int posicion, int diaCalendario, String letras, boolean seleccionado) {
        this.posicion = posicion;
        this.diaCalendario = diaCalendario;
        this.letras = letras;
        this.seleccionado = seleccionado;
    }

    public boolean isSelected() {
        return seleccionado;
    }

    public String getLetters() {
        return letras;
    }
}
