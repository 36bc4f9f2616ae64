/*
 * Daily water target profile: a base amount (weightCapacity) plus a user adjustment, with optional
 * hot-weather and sports surcharges, each a percentage of the base. getTotalWaterYield computes
 * the target, and updateAdjustment inverts it so that a given target becomes the stored
 * adjustment. The profile is serialized as Base64 of a JSON object whose otherSetting field is
 * itself Base64 JSON of the flags and percentages, and loadFromJsonBase64 reads that same layout
 * back.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable, Cloneable {

    private static final long serialVersionUID = -2704718603974451339L;

    private int id = 0;

    private String date;

    private double weightCapacity = 0;

    private double adjustment = 0;

    private String unit = "ml";

    private boolean isHot = false;

    private boolean isFemale;

    private boolean isSports = false;

    /**
     * Surcharge rates as fractions of weightCapacity: 0.1 adds 10% and 0.15 adds 15%, each applied
     * only while its flag is set.
     */
    private double hotPercent = 0.1;

    private double sportPercent = 0.15;

    public UserProfile() {
    }

    /**
     * Neither constructor sets unit or isFemale, which keep "ml" and false; the second constructor
     * also leaves id at 0.
     */
    public UserProfile(int id, String date, double weightCapacity, double adjustment, boolean isHot, boolean isSports, double hotPercent, double sportPercent) {
        this.id = id;
        this.date = date;
        this.weightCapacity = weightCapacity;
        this.adjustment = adjustment;
        this.isHot = isHot;
        this.isSports = isSports;
        this.hotPercent = hotPercent;
        this.sportPercent = sportPercent;
    }

    public UserProfile(String date, double weightCapacity, double adjustment, boolean isHot, boolean isSports, double hotPercent, double sportPercent) {
        this.date = date;
        this.weightCapacity = weightCapacity;
        this.adjustment = adjustment;
        this.isHot = isHot;
        this.isSports = isSports;
        this.hotPercent = hotPercent;
        this.sportPercent = sportPercent;
    }

    public boolean isFemale() {
        return isFemale;
    }

    public void setFemale(boolean female) {
        isFemale = female;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field, unit included, and the assignments below set the
        // same values again. All fields are primitives or Strings, so the copy shares no mutable
        // state.
        UserProfile o = (UserProfile) super.clone();
        o.id = id;
        o.date = date;
        o.isHot = isHot;
        o.isFemale = isFemale;
        o.isSports = isSports;
        o.adjustment = adjustment;
        o.weightCapacity = weightCapacity;
        o.hotPercent = hotPercent;
        o.sportPercent = sportPercent;

        return o;
    }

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

    /**
     * 加上天气和运动因素和用户自定义的调整量基础上得到的一天的总的用水量
     */
    public double getTotalWaterYield() {
        // Example: base 2000, adjustment 100, and both hot (0.1) and sports (0.15) on gives 2000 +
        // 100 + 200 + 300 = 2600. The surcharges are taken from the base only, never from the
        // adjustment.
        double totalYield = weightCapacity;
        totalYield += adjustment;
        if (isHot) {
            totalYield += (weightCapacity * getHotPercent());
        }
        if (isSports) {
            totalYield += (weightCapacity * getSportPercent());
        }
        return totalYield;
    }

    /**
     * 基础饮水量加上用户自定义的调整量，不含天气和运动因素
     */
    public double getBaseWaterYield() {
        return weightCapacity + adjustment;
    }

    public double getWeightCapacity() {
        return weightCapacity;
    }

    public void setWeightCapacity(double weightCapacity) {
        this.weightCapacity = weightCapacity;
    }

    public double getAdjustment() {
        return adjustment;
    }

    /**
     * Inverse of getTotalWaterYield under the current flags: with the figures above, 2600 - 2000 -
     * 200 - 300 = 100. It uses the flags and percentages as they are now, so changing them
     * afterwards shifts the total away from the target that was passed.
     */
    public void updateAdjustment(double totalWaterYield) {
        double adjustment1 = totalWaterYield - weightCapacity;
        if (isHot) {
            adjustment1 -= (weightCapacity * getHotPercent());
        }
        if (isSports) {
            adjustment1 -= (weightCapacity * getSportPercent());
        }
        this.adjustment = adjustment1;
    }

    public void setAdjustment(double adjustment) {
        this.adjustment = adjustment;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hotWeather) {
        isHot = hotWeather;
    }

    public boolean isSports() {
        return isSports;
    }

    public void setSports(boolean sportMode) {
        isSports = sportMode;
    }

    public double getHotPercent() {
        return hotPercent;
    }

    public void setHotPercent(double hotPercent) {
        this.hotPercent = hotPercent;
    }

    public double getSportPercent() {
        return sportPercent;
    }

    public void setSportPercent(double sportPercent) {
        this.sportPercent = sportPercent;
    }

    /**
     * The key "isSport" differs from the field name, and setOtherSettingBase64 reads the same key,
     * so both must change together. org.json rejects NaN or infinite doubles with JSONException,
     * and the keys put so far are still encoded. Base64.DEFAULT inserts line breaks, and getBytes
     * uses the platform charset.
     */
    public String otherSettingBase64() {

        JSONObject otherSetting = new JSONObject();

        try {
            otherSetting.put("isHot", isHot());
            otherSetting.put("isSport", isSports());
            otherSetting.put("isFemale", isFemale());

            otherSetting.put("hotPercent", getHotPercent());
            otherSetting.put("sportPercent", getSportPercent());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return Base64.encodeToString(otherSetting.toString().getBytes(), Base64.DEFAULT);

    }

    public void setOtherSettingBase64(String settingOptionBase64) {
        // Null or empty input leaves every field unchanged. Each key is optional, and if a later
        // key fails to parse, the earlier ones have already been applied. A malformed Base64
        // string makes Base64.decode throw IllegalArgumentException, which is not caught here.
        if (settingOptionBase64 == null || settingOptionBase64.equals("")) return;

        try {
            String settingOptionsStr = new String(Base64.decode(settingOptionBase64, Base64.DEFAULT));

            JSONObject settings = new JSONObject(settingOptionsStr);

            if (settings.has("isHot")) {
                setHot(settings.getBoolean("isHot"));
            }
            if (settings.has("isSport")) {
                setSports(settings.getBoolean("isSport"));
            }
            if (settings.has("hotPercent")) {
                setHotPercent(settings.getDouble("hotPercent"));
            }
            if (settings.has("sportPercent")) {
                setSportPercent(settings.getDouble("sportPercent"));
            }

            if (settings.has("isFemale")) {
                setFemale(settings.getBoolean("isFemale"));
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns null for null or empty input, and also when the decoded text is not a JSON object.
     * If a field later has the wrong type, the partly filled profile is returned. Missing keys
     * keep the constructor defaults.
     */
    public static UserProfile loadFromJsonBase64(String profileJsonBase64) {

        if (profileJsonBase64 == null || profileJsonBase64.length() == 0) {
            return null;
        }

        UserProfile userProfile = null;
        try {
            String jsonStr = new String(Base64.decode(profileJsonBase64, Base64.DEFAULT));

            JSONObject profile = new JSONObject(jsonStr);
            userProfile = new UserProfile();
            if (profile.has("id")) {
                userProfile.setId(profile.getInt("id"));
            }

            if (profile.has("date")) {
                userProfile.setDate(profile.getString("date"));
            }

            if (profile.has("weightCapacity")) {
                userProfile.setWeightCapacity(profile.getDouble("weightCapacity"));
            }

            if (profile.has("adjustment")) {
                userProfile.setAdjustment(profile.getDouble("adjustment"));
            }

            if (profile.has("unit")) {
                userProfile.setUnit(profile.getString("unit"));
            }

            // otherSetting holds a second Base64 layer, which setOtherSettingBase64 decodes.
            if (profile.has("otherSetting")) {
                userProfile.setOtherSettingBase64(profile.getString("otherSetting"));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);

        }
        return userProfile;
    }

    /**
     * Mirror of loadFromJsonBase64. A null date makes org.json's put remove the key, so reloading
     * leaves date null; a null profile throws NullPointerException.
     */
    public static String toJsonBase64(UserProfile userProfile) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userProfile.getId());
            jsonObject.put("date", userProfile.getDate());
            jsonObject.put("weightCapacity", userProfile.getWeightCapacity());
            jsonObject.put("adjustment", userProfile.getAdjustment());
            jsonObject.put("unit", userProfile.getUnit());
            jsonObject.put("otherSetting", userProfile.otherSettingBase64());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
    }

}
