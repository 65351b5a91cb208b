/*
 * Spinner adapter for IconoTexto items: each entry shows the text from getNombre and the icon
 * resource from getIcono. The closed spinner uses getView with spinner_elemento_ and sets the icon
 * as a background. The open list uses getDropDownView with spinner_elemento, sets the icon as the
 * image and caches the two views in a holder tag. Both read the same datos list that is given to
 * the superclass.
 */
package com.telrotec.attgmugi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotec.attgmugi.R;
import com.telrotec.attgmugi.model.IconoTexto;

import java.util.List;

public class IconoTextoSpinnerAdapter extends ArrayAdapter<IconoTexto> {

    private Context context;
    /**
     * Same list passed to the superclass; positions index into it directly.
     */
    List<IconoTexto> datos = null;

    //Constructor
    public IconoTextoSpinnerAdapter(Context context, List<IconoTexto> datos) {
        super(context, R.layout.spinner_elemento, datos);

        this.context = context;
        this.datos = datos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a different layout from the drop-down one, and the icon below is applied as
            // a background rather than as the image.
            convertView = inflater.inflate(R.layout.spinner_elemento_, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.texto);
        item.setText(datos.get(position).getNombre());

        convertView.findViewById(R.id.icono).setBackgroundResource(datos.get(position).getIcono());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_elemento, parent, false);


        }
        // The holder is created once per inflated view and reused when the view is recycled, so
        // findViewById runs only on first use.
        if (convertView.getTag() == null) {
            IconoTextokHolder temp = new IconoTextokHolder();
            temp.setIcono((ImageView) convertView.findViewById(R.id.icono));
            temp.setTextView((TextView) convertView.findViewById(R.id.texto));
            convertView.setTag(temp);
        }
        IconoTexto iconoTexto = datos.get(position);
        ((IconoTextokHolder) convertView.getTag()).getIcono().setImageResource(iconoTexto.getIcono());
        ((IconoTextokHolder) convertView.getTag()).getTextView().setText(iconoTexto.getNombre());

        return convertView;
    }

    private static class IconoTextokHolder {
        private ImageView icono;
        private TextView textView;

        public ImageView getIcono() {
            return icono;
        }

        public void setIcono(ImageView icono) {
            this.icono = icono;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

}
