/*
 * Base for sets of device facts. What each type code gathers, and how it uses the Context, is left
 * to the subclass.
 */
package app.risk;

import android.content.Context;

import org.json.JSONObject;

/** A set of device facts that is filled one type code at a time and written as JSON. */
abstract class ParamsData
  {
    abstract void collect(int type, Context context);

    abstract JSONObject toJson();
  }
