package com.telrotec.attgmugi.model;

/**
 * One destination of a line: the final stop of one direction. It only types the answer of
 * MugiApi.getDestinosLinea, which no screen calls, so it has no accessors.
 */
public class ParadaDestino {

    private String stop_rel;
    private String stop_name;
    private String direction_id;
}
