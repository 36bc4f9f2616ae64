/*
 * Holds one weight entry: an id, date and time strings, a weight and a unit that defaults to "kg".
 * It can be cloned, serialized, and converted to and from Base64-encoded JSON text.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WeightRecord implements Serializable, Cloneable {

	private static final long serialVersionUID = -7781461848228438099L;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields. They are primitives and immutable strings, so the copy
		// shares nothing that can change.
		return super.clone();
	}

	public WeightRecord() {

	}

	/**
	 * The time argument is stored by both constructors.
	 */
	public WeightRecord(String date, String time, double weight) {
		this.date = date;
		this.time = time;
		this.weight = weight;
	}

	public WeightRecord(int id, String date, String time, double weight) {
		this();
		this.id = id;
		this.date = date;
		this.time = time;
		this.weight = weight;
	}

	private int id;
	private String date;
	private String time;
	private double weight;
	private String unit = "kg";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Returns null for null or empty input. Keys that are absent keep their defaults (id 0, weight
	 * 0.0, unit "kg"). A failure is only printed: it yields null if it happens before the record
	 * is created, or a partly filled record if it happens after.
	 */
	public static WeightRecord loadFromJsonBase64(String data) {
		if (data == null || data.equals("")) {
			return null;
		}
		WeightRecord record = null;
		try {
			// Decodes with the platform default charset, matching the getBytes() call in
			// toJsonBase64.
			String jsonText = new String(Base64.decode(data, Base64.DEFAULT));
			JSONObject json = new JSONObject(jsonText);
			record = new WeightRecord();
			if (json.has("id")) {
				record.setId(json.getInt("id"));
			}
			if (json.has("date")) {
				record.setDate(json.getString("date"));
			}
			if (json.has("time")) {
				record.setTime(json.getString("time"));
			}
			if (json.has("unit")) {
				record.setUnit(json.getString("unit"));
			}
			if (json.has("weight")) {
				record.setWeight(json.getDouble("weight"));
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return record;
	}

	public static String toJsonBase64(WeightRecord record) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", record.getId());
			json.put("date", record.getDate());
			json.put("time", record.getTime());
			json.put("unit", record.getUnit());
			json.put("weight", record.getWeight());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Uses the same DEFAULT flag as loadFromJsonBase64, so the output decodes back there.
		return Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
	}

}
