/*
 * Parses XML weather responses held in strings into lists of small holder objects, using Android's
 * pull parser. Each public parse method builds a new parser over the string with namespace
 * processing off, moves to the root start tag and hands off to a reader for that root. The readers
 * walk the child elements, recurse into the ones they know and pass the rest to skip. Every reader
 * is entered on its own start tag and returns on its matching end tag, so the enclosing loop's
 * next() carries on correctly. Forecast and current-weather fields are kept as strings in arrays
 * indexed by the constants of the nested Forecast and CurrentTemperature classes.
 */
package com.pelmelor.android.zweather.app;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZweatherXMLParser {

    /**
     * Passed as the namespace to every require call; a null namespace means require does not check
     * the namespace, only the event type and tag name.
     */
    private static final String ns = null;

    /**
     * Expects a weatherdata root and returns one ZweathweLocation for each direct location child,
     * in document order; require throws XmlPullParserException if the root has a different name.
     */
    public List parseLocation (String forecastXmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(forecastXmlStr));
        // Moves from the start of the document to the first start tag, skipping whitespace, so
        // that the reader's require call sees the root element.
        parser.nextTag();
        return readLocation(parser);
    }
    /**
     * Expects a weatherdata root and returns the Forecast entries read from its forecast child, or
     * an empty list if there is none.
     */
    public List parseWeather (String forecastXmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(forecastXmlStr));
        parser.nextTag();
        return readWeather(parser);
    }
    /**
     * Expects a current root and returns a list that holds exactly one CurrentTemperature.
     */
    public List parseCurrentTemperature (String currentXmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(currentXmlStr));
        parser.nextTag();
        return readCurrentWeather(parser);
    }

    private List readLocation (XmlPullParser parser) throws XmlPullParserException, IOException {

        List entries = new ArrayList();

        parser.require(XmlPullParser.START_TAG, ns, "weatherdata");
        // The loop stops at the root's end tag, because each child handler leaves the parser on
        // that child's own end tag and the next END_TAG reached here is the root's.
        while(parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("location")) {
                // Each location child adds one entry, so duplicate location elements produce
                // duplicate entries.
                entries.add(readZweathweLocation(parser));
            } else
                skip(parser);
        }
        return entries;
    }

    private List readWeather (XmlPullParser parser) throws XmlPullParserException, IOException {

        List entries = new ArrayList();

        parser.require(XmlPullParser.START_TAG, ns, "weatherdata");
        while(parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("forecast")) {
                // The list is replaced rather than extended, so when there are several forecast
                // elements only the last one's entries are returned.
                entries = readForecast(parser);
            } else
                skip(parser);
        }
        return entries;
    }

    /**
     * Any name, country or nested location child that is missing leaves its field null in the
     * result; children with other tags are skipped.
     */
    private ZweathweLocation readZweathweLocation (XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "location");
        String name     = null;
        String country  = null;
        String[] location = null;
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals("name")) {
                name = readCityName(parser);
            } else if (tag.equals("country")) {
                country = readCountryCode(parser);
            } else if (tag.equals("location")) {
                // The coordinates sit in a child that reuses the tag name location; the parser is
                // on that inner start tag here, so this loop still ends at the outer element's end
                // tag.
                location = readGeoCoord(parser);
            } else {
                skip(parser);
            }
        }

        return new ZweathweLocation(name, country, location);
    }

    private String readCityName (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "name");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "name");
        return name;
    }
    private String readCountryCode (XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "country");
        String country = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "country");
        return country;
    }
    /**
     * Returns a two-element array holding latitude and then longitude. getAttributeValue returns
     * null for a missing attribute, so an element may be null rather than empty.
     */
    private String[] readGeoCoord (XmlPullParser parser) throws IOException, XmlPullParserException {

        String[] geoCoord = {"", ""};

        parser.require(XmlPullParser.START_TAG, ns, "location");

        String tag = parser.getName();

        if (tag.equals("location")) {
            geoCoord[0] = parser.getAttributeValue(null, "latitude");
            geoCoord[1] = parser.getAttributeValue(null, "longitude");
            // Moves to the element's end tag. The element must have no child elements or
            // non-whitespace text, or nextTag or the require below throws.
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, ns, "location");

        return geoCoord;
    }
    /**
     * For an empty element such as <name/>, next() returns END_TAG at once and "" is returned with
     * the parser already on the end tag. Otherwise the text is read and nextTag moves to the end
     * tag, which callers then check with require.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Produces one Forecast for each time child, in document order, and skips every other child.
     */
    private List readForecast (XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "forecast");

        List forecast = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("time")) {
                forecast.add(readForecastStringArray(parser));
            } else
                skip(parser);
        }

        return forecast;
    }

    private Forecast readForecastStringArray (XmlPullParser parser)
            throws XmlPullParserException, IOException {

        // Seventeen slots, one for each Forecast index from 0 to 16. A slot whose element is
        // absent stays "", while a present element that lacks the attribute stores null.
        String[] forecastString = {"", "", "", "", "", "", "",
                                   "", "", "", "", "", "", "",
                                   "", "", ""};

        parser.require(XmlPullParser.START_TAG, ns, "time");
        // The date is read from the day attribute of the time element itself, before its children
        // are visited.
        forecastString[Forecast.DATE_IDX] = parser.getAttributeValue(null, "day");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "symbol":
                    parser.require(XmlPullParser.START_TAG, ns, "symbol");
                    forecastString[Forecast.WEATHER_ID_IDX] = parser.getAttributeValue(null, "number");
                    forecastString[Forecast.SHORT_DESC_IDX] = parser.getAttributeValue(null, "name");
                    // Moves from the self-contained element to its end tag so that the loop's
                    // next() advances to the following sibling.
                    parser.nextTag();
                    break;
                case "temperature":
                    parser.require(XmlPullParser.START_TAG, ns, "temperature");
                    forecastString[Forecast.TEMPERATURE_IDX] = parser.getAttributeValue(null, "day");
                    forecastString[Forecast.TEMP_MAX_IDX]    = parser.getAttributeValue(null, "max");
                    forecastString[Forecast.TEMP_MIN_IDX]    = parser.getAttributeValue(null, "min");
                    forecastString[Forecast.TEMP_NIGHT_IDX]  = parser.getAttributeValue(null, "night");
                    forecastString[Forecast.TEMP_EVE_IDX]    = parser.getAttributeValue(null, "eve");
                    forecastString[Forecast.TEMP_MORN_IDX]   = parser.getAttributeValue(null, "morn");
                    parser.nextTag();
                    break;
                case "humidity":
                    parser.require(XmlPullParser.START_TAG, ns, "humidity");
                    forecastString[Forecast.HUMIDITY_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                case "pressure":
                    parser.require(XmlPullParser.START_TAG, ns, "pressure");
                    forecastString[Forecast.PRESSURE_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                case "windSpeed":
                    parser.require(XmlPullParser.START_TAG, ns, "windSpeed");
                    forecastString[Forecast.WIND_SPEED_IDX] = parser.getAttributeValue(null, "mps");
                    parser.nextTag();
                    break;
                case "windDirection":
                    parser.require(XmlPullParser.START_TAG, ns, "windDirection");
                    forecastString[Forecast.WIND_DIRECTION_CODE_IDX] = parser.getAttributeValue(null, "code");
                    parser.nextTag();
                    break;
                case "precipitation":
                    // An attribute-less element gets defaults; for example <precipitation/> stores
                    // "0" and "no thing", while <precipitation value="1.5" type="rain"/> stores
                    // "1.5" and "rain".
                    if (parser.getAttributeCount() > 0) {
                        parser.require(XmlPullParser.START_TAG, ns, "precipitation");
                        forecastString[Forecast.PRECIPITATION_VALUE_IDX] = parser.getAttributeValue(null, "value");
                        forecastString[Forecast.PRECIPITATION_TYPE_IDX]  = parser.getAttributeValue(null, "type");
                    } else {
                        forecastString[Forecast.PRECIPITATION_VALUE_IDX] = "0";
                        forecastString[Forecast.PRECIPITATION_TYPE_IDX]  = "no thing";
                    }
                    parser.nextTag();
                    break;
                case "clouds":
                    parser.require(XmlPullParser.START_TAG, ns, "clouds");
                    // The value attribute fills the description slot and the all attribute fills
                    // the numeric slot, matching the comments on the Forecast constants.
                    forecastString[Forecast.CLOUDINESS_DESC_IDX]  = parser.getAttributeValue(null, "value");
                    forecastString[Forecast.CLOUDINESS_VALUE_IDX] = parser.getAttributeValue(null, "all");
                    parser.nextTag();
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        // The array is handed to Forecast as it is, so the Forecast holds this same array.
        return new Forecast(forecastString);
    }

    private List readCurrentWeather (XmlPullParser parser) throws XmlPullParserException, IOException {
        List entries = new ArrayList();
        // Nine slots, one for each CurrentTemperature index from 0 to 8; slots for absent elements
        // stay "".
        String[] currentString = {"", "", "", "", "", "", "",
                                   "", ""};

        // require throws XmlPullParserException unless the root is current, which is why
        // parseCurrentTemperature calls nextTag first.
        parser.require(XmlPullParser.START_TAG, ns, "current");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "weather":
                    parser.require(XmlPullParser.START_TAG, ns, "weather");
                    currentString[CurrentTemperature.WEATHER_ID_IDX] = parser.getAttributeValue(null, "number");
                    currentString[CurrentTemperature.SHORT_DESC_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                case "temperature":
                    parser.require(XmlPullParser.START_TAG, ns, "temperature");
                    currentString[CurrentTemperature.TEMPERATURE_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                case "humidity":
                    parser.require(XmlPullParser.START_TAG, ns, "humidity");
                    currentString[CurrentTemperature.HUMIDITY_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                case "pressure":
                    parser.require(XmlPullParser.START_TAG, ns, "pressure");
                    currentString[CurrentTemperature.PRESSURE_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                case "wind":
                    // No nextTag follows this case because readCurrentWind reads up to the wind
                    // element's own end tag.
                    parser.require(XmlPullParser.START_TAG, ns, "wind");
                    String[] windValues = readCurrentWind(parser);
                    currentString[CurrentTemperature.WIND_SPEED_IDX] = windValues[0];
                    currentString[CurrentTemperature.WIND_DIRECTION_CODE_IDX]  = windValues[1];
                    // Any speed or direction child missing under wind leaves its slot as ""
                    // through windValues.
                    break;
                case "clouds":
                    parser.require(XmlPullParser.START_TAG, ns, "clouds");
                    // Here name fills the description slot and value fills the numeric slot,
                    // unlike the attribute names used for forecast clouds.
                    currentString[CurrentTemperature.CLOUDINESS_DESC_IDX]  = parser.getAttributeValue(null, "name");
                    currentString[CurrentTemperature.CLOUDINESS_VALUE_IDX] = parser.getAttributeValue(null, "value");
                    parser.nextTag();
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        // A single entry is always added, even when no child matched and every slot is still "".
        entries.add(new CurrentTemperature(currentString));
        return entries;
    }

    /**
     * Entered on the wind start tag and returns on its end tag, giving [speed, direction]; a
     * missing child leaves its slot "", and other children are skipped.
     */
    private String[] readCurrentWind(XmlPullParser parser) throws XmlPullParserException, IOException {

        String[] windValues = {"", ""};

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("speed")) {
                windValues[0] = readWindSpeed(parser);
            } else if (name.equals("direction")) {
                windValues[1] = readWindDirection(parser);
            } else  {
                skip(parser);
            }

        }
        return windValues;
    }
    private String readWindSpeed(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "speed");
        // The value attribute of the speed element, or null if that attribute is absent.
        String windSpeed = parser.getAttributeValue(null, "value");
        parser.nextTag();
        return windSpeed;
    }
    private String readWindDirection(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "direction");
        // The direction's value attribute is what ends up in the current-weather direction slot.
        String windDirection = parser.getAttributeValue(null, "value");
        parser.nextTag();
        return windDirection;
    }

    /**
     * Consumes an element and all of its descendants and leaves the parser on the element's
     * matching end tag. For example, on <a><b/></a> depth goes 1, then 2 at <b>, 1 at </b> and 0
     * at </a>, where it stops. It throws IllegalStateException unless it is called on a start tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Holds the current-weather fields as strings. It is an inner (non-static) class, so each
     * instance is tied to the parser instance that created it, and only readCurrentWeather builds
     * one.
     */
    public class CurrentTemperature {
        public static final int WEATHER_ID_IDX = 0;
        public static final int SHORT_DESC_IDX = 1;
        public static final int TEMPERATURE_IDX = 2;
        public static final int HUMIDITY_IDX = 3;
        public static final int PRESSURE_IDX = 4;
        public static final int WIND_SPEED_IDX = 5;
        public static final int WIND_DIRECTION_CODE_IDX = 6;
        public static final int CLOUDINESS_VALUE_IDX = 7;
        public static final int CLOUDINESS_DESC_IDX = 8;

        /**
         * This is the same array that readCurrentWeather filled; it is public and can still be
         * changed after the parse.
         */
        public String[] current;

        private CurrentTemperature (String[] current) {
            this.current = current;
        }

        /**
         * The index should be one of the constants above; any value outside 0 to 8 throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getItemString (int index) {
            return current[index];
        }
    }

    /**
     * Static nested holder for one day of forecast, filled by readForecastStringArray.
     */
    public static class Forecast {

        public static final int DATE_IDX = 0;                    // day attribute
        public static final int WEATHER_ID_IDX = 1;              // symbol -> number attribute
        public static final int SHORT_DESC_IDX = 2;              // symbol -> name attribute
        public static final int TEMPERATURE_IDX = 3;             // temperature -> day attribute
        public static final int TEMP_MAX_IDX = 4;                // temperature -> max attribute
        public static final int TEMP_MIN_IDX = 5;                // temperature -> min attribute
        public static final int TEMP_NIGHT_IDX = 6;              // temperature -> night attribute
        public static final int TEMP_EVE_IDX = 7;                // temperature -> eve attribute
        public static final int TEMP_MORN_IDX = 8;               // temperature -> morn attribute
        public static final int HUMIDITY_IDX = 9;                // humidity - > value
        public static final int PRESSURE_IDX = 10;               // pressure -> value
        public static final int WIND_SPEED_IDX = 11;             // windSpeed -> mps attribute
        public static final int WIND_DIRECTION_CODE_IDX = 12;    // windDirection -> code attribute
        public static final int PRECIPITATION_VALUE_IDX = 13;    // precipitation -> value attribute
        public static final int PRECIPITATION_TYPE_IDX = 14;     // precipitation -> type attribute
        public static final int CLOUDINESS_VALUE_IDX = 15;       // clouds -> all attribute
        public static final int CLOUDINESS_DESC_IDX = 16;       // clouds -> value attribute

        public String[] forecast;

        private Forecast(String[] forecast) {
            this.forecast = forecast;
        }

        /**
         * The index should be one of the constants above; any value outside 0 to 16 throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getItemString(int index) {
            return forecast[index];
        }
    }

    /**
     * geoCoord is null when the location element had no nested location child, and cityName or
     * countryCode is null when its tag was absent.
     */
    public static class ZweathweLocation {
        public final String cityName;
        public final String countryCode;
        public final String[] geoCoord;

        private ZweathweLocation (String name, String country, String[] location) {
            cityName = name;
            countryCode = country;
            geoCoord = location;
        }

    }

}
