package com.valreren.app.parser.gson.data;

import com.google.gson.JsonElement;

/**
 * Gson target for one survey of the survey list; the dates are seconds and questions must be
 * present.
 */
public class Survey {
   public String id;
   public String name;
   public String description;
   public Number date_from;
   public Number date_to;
   public JsonElement agenda;
   public Integer position;
   public JsonElement questions;
}
