/*
 * Keeps the device list as one JSON array string under the "devices" key of a private preferences
 * file, and answers lookups and edits on it by device guid. Each read method parses the whole
 * string afresh through getCacheDevices and scans entries in order, so the first entry with a
 * matching guid decides the answer. Each edit method parses, changes or filters the entries, then
 * writes the whole array back through saveCacheDevices. A JSONException is printed and the method
 * falls back to its default result, or for an edit, skips the write.
 */
package vn.alsator.smarthome.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.object.ButtonDetail;

/**
 * Holds no state but the preferences handle, so separate instances built from any context of the
 * app read and write the same stored list.
 */
public class ListDevices {

    private SharedPreferences cache;

    public ListDevices(Context context) {
        // The preferences file is opened in private mode, so only this app can read the cached
        // list.
        this.cache = context.getSharedPreferences("ICE_CACHE", Context.MODE_PRIVATE);
    }

    public String getCacheDevices(){
        // An absent key yields "[]", so before anything is saved every lookup parses an empty list
        // and returns its default instead of throwing.
        return this.cache.getString("devices", "[]");
    }

    /**
     * Returns true only when an entry's guid equals the argument; an entry without a "guid" key
     * throws, which ends the scan and returns false even if a later entry would match.
     */
    public Boolean checkExistsGuid(String guid){
        Boolean result = false;
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    result = true;
                    break;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a small JSON object with the keys GUID, NAME and TYPE for the first matching device
     * and returns the Base64 of its UTF-8 bytes; returns "" when no device matches or parsing
     * fails.
     */
    public String getDeviceByGuidForQRcode(String guid){
        String result = "";
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                JSONObject dev = new JSONObject();
                if(json.getString("guid").equals(guid)){
                    String type = json.getString("type");
                    // Type "5" is rewritten as "IR", whether stored as text or as a number, since
                    // getString turns numbers into text; any other type passes through as stored,
                    // so 2 becomes "2".
                    if(type.equals("5")) type = "IR";
                    dev.put("GUID", json.getString("guid"));
                    dev.put("NAME", json.getString("name"));
                    dev.put("TYPE", type);
                    // If the UTF-8 conversion failed, this empty array would encode to an empty
                    // string.
                    byte[] theByteArray = new byte[0];
                    try {
                        theByteArray = dev.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The DEFAULT flag wraps long output with line breaks, so whatever decodes
                    // this text must tolerate them.
                    return Base64.encodeToString(theByteArray, Base64.DEFAULT);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the whole stored list; apply updates the in-memory preferences at once and writes
     * to disk in the background, so a following getCacheDevices already sees the new array.
     */
    public void saveCacheDevices(JSONArray devices){
        SharedPreferences.Editor editor = this.cache.edit();
        editor.putString("devices", devices.toString());
        editor.apply();
    }

    /**
     * Returns the type as an int, or -1 when no device matches or parsing fails; getInt also
     * accepts a type stored as the text "5" and returns 5.
     */
    public int getTypeByGuid(String guid){
        int result = -1;
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    return json.getInt("type");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" when no device matches, or when the matching entry has no "name" key, because
     * that throw is caught here.
     */
    public String getNameByGuid(String guid){
        String result = "";
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    return json.getString("name");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" when no device matches or when the matching entry lacks a "serial" key.
     */
    public String getSerialByGuid(String guid){
        String result = "";
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    return json.getString("serial");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the device-level isPin flag; false when no device matches or when the flag is missing.
     */
    public Boolean getIsPinByGuid(String guid){
        Boolean result = false;
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    return json.getBoolean("isPin");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilds the array without each entry whose guid matches, so duplicate guids are all
     * removed; a parse failure leaves the stored list untouched.
     */
    public void deleteDeviceByGuid(String guid){
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            JSONArray result = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(!json.getString("guid").equals(guid)){
                    result.put(json);
                }
            }
            saveCacheDevices(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps only entries that have an "id" different from the argument, so entries with no "id"
     * are dropped too; for ids a, b and none with argument a, only b survives.
     */
    public void deleteOldCache(String id){
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            JSONArray result = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.has("id") && !json.getString("id").equals(id)){
                    result.put(json);
                }
            }
            saveCacheDevices(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets isPin on every button in the matching device's "data" array whose "event" equals the
     * argument; the parsed objects are changed in place, and result holds those same objects, so
     * the change is saved.
     */
    public void saveIsPinByGuidAndEvent(String guid, Boolean isPin, String event){
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            JSONArray result = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    JSONArray data = json.getJSONArray("data");
                    for (int j = 0; j < data.length(); j++){
                        JSONObject jObj = data.getJSONObject(j);
                        if(jObj.getString("event").equals(event)){
                            jObj.put("isPin", isPin);
                        }
                    }
                }
                // Every entry, matching or not, goes into result, so the saved list keeps its
                // order and length.
                result.put(json);
            }
            saveCacheDevices(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Renames every button of the matching device whose "event" equals the argument, editing in
     * place as saveIsPinByGuidAndEvent does.
     */
    public void saveNameByGuidAndEvent(String guid, String name, String event){
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            JSONArray result = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    JSONArray data = json.getJSONArray("data");
                    for (int j = 0; j < data.length(); j++){
                        JSONObject jObj = data.getJSONObject(j);
                        if(jObj.getString("event").equals(event)){
                            jObj.put("name", name);
                        }
                    }
                }
                result.put(json);
            }
            saveCacheDevices(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Changes the device-level name of each entry with the given guid, leaving its buttons alone.
     */
    public void saveNameByGuid(String guid, String name){
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            JSONArray result = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    json.put("name", name);
                }
                result.put(json);
            }
            saveCacheDevices(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the device-level isPin flag, which getListButton does not read; it reads only the
     * per-button flags.
     */
    public void saveIsPinByGuid(String guid, Boolean isPin){
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            JSONArray result = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                JSONObject json = array.getJSONObject(i);
                if(json.getString("guid").equals(guid)){
                    json.put("isPin", isPin);
                }
                result.put(json);
            }
            saveCacheDevices(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a ButtonDetail with status false for each button of the first matching device; the
     * list is empty when no device matches or the type is "5". On a parse error it still holds any
     * buttons built before the throw.
     */
    public ArrayList<ButtonDetail> getListButtonByGuid(String guid) {
        ArrayList<ButtonDetail> result = new ArrayList<ButtonDetail>();
        String deviceString = getCacheDevices();
        // Logs the whole cached string at info level on each call.
        Log.i("devices", deviceString);
        try {
            JSONArray array = new JSONArray(deviceString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (json.getString("guid").equals(guid)) {
                    String type = json.getString("type");
                    // IR devices have no buttons
                    if (type.equals("5")) return result;
                    JSONArray data = json.getJSONArray("data");
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject jObj = data.getJSONObject(j);
                        ButtonDetail e = new ButtonDetail();
                        e.setEvent(jObj.getString("event"));
                        e.setName(jObj.getString("name"));
                        e.setGuid(guid);
                        e.setPin(jObj.getBoolean("isPin"));
                        e.setStatus(false);
                        result.add(e);
                    }
                    // Returns at the first match, so later entries with the same guid are ignored.
                    return result;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects pinned buttons from all devices, tagging each with its device's name, guid and
     * numeric type, with status and online set false. Unlike getListButtonByGuid, type "5" devices
     * are not skipped, so each entry needs a "data" array; a missing key stops the scan and
     * returns only the buttons gathered so far.
     */
    public ArrayList<ButtonDetail> getListButton() {
        ArrayList<ButtonDetail> result = new ArrayList<ButtonDetail>();
        String deviceString = getCacheDevices();
        try {
            JSONArray array = new JSONArray(deviceString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String switchName = json.getString("name");
                String guid = json.getString("guid");
                int type = json.getInt("type");
                JSONArray data = json.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    JSONObject jObj = data.getJSONObject(j);
                    Boolean isPin = jObj.getBoolean("isPin");
                    // Only a button's own isPin flag counts here; the device-level flag is not
                    // consulted.
                    if(isPin) {
                        ButtonDetail e = new ButtonDetail();
                        e.setEvent(jObj.getString("event"));
                        e.setName(jObj.getString("name"));
                        e.setGuid(guid);
                        e.setPin(true);
                        e.setSwitchName(switchName);
                        e.setStatus(false);
                        e.setOnline(false);
                        e.setType(type);
                        result.add(e);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
