/*
 * Robolectric tests of ZweatherXMLParser's three entry points on two hand-written documents: a
 * forecast with a location block and two days, and a current-weather reply. They fix which
 * elements and attributes feed each slot of the parsed arrays and what fills a slot whose element
 * is missing or empty. They also check that each parser rejects a document whose root belongs to
 * another one.
 */
package com.pelmelor.android.zweather.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pelmelor.android.zweather.app.ZweatherXMLParser.CurrentTemperature;
import com.pelmelor.android.zweather.app.ZweatherXMLParser.Forecast;
import com.pelmelor.android.zweather.app.ZweatherXMLParser.ZweathweLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZweatherXMLParserTest {
    // Unknown children (type, credit, unknown, city, gusts) are to be skipped.
    private static final String FORECAST = "<?xml version=\"1.0\"?><weatherdata>"
            + "<location><name>Rabat</name><type/><country>MA</country>"
            + "<location latitude=\"34.01\" longitude=\"-6.83\"/></location><credit><link/></credit>"
            + "<forecast><time day=\"2026-12-15\"><symbol number=\"500\" name=\"light rain\"/>"
            + "<precipitation value=\"1.5\" type=\"rain\"/><windDirection code=\"WSW\"/><windSpeed mps=\"4.1\"/>"
            + "<temperature day=\"18\" min=\"12\" max=\"19\" night=\"13\" eve=\"16\" morn=\"12.5\"/>"
            + "<pressure value=\"1016\"/><humidity value=\"77\"/><clouds value=\"few clouds\" all=\"20\"/></time>"
            + "<time day=\"2026-12-16\"><unknown><symbol number=\"1\"/></unknown><symbol number=\"800\" name=\"clear sky\"/>"
            + "<precipitation/></time></forecast></weatherdata>";
    /**
     * A current-weather reply whose wind has a gusts element with no attributes and a direction
     * that carries both a value and a code.
     */
    private static final String CURRENT = "<current><city name=\"Rabat\"><country>MA</country></city>"
            + "<temperature value=\"18.00\"/><humidity value=\"77\"/><pressure value=\"1016\"/>"
            + "<wind><speed value=\"4.1\"/><gusts/><direction value=\"250\" code=\"WSW\"/></wind>"
            + "<clouds value=\"20\" name=\"few clouds\"/><weather number=\"801\" value=\"few clouds\"/></current>";

    @Test
    public void parseLocationReadsEachLocation() throws Exception {
        // The raw List is cast element by element, since the parser's results are untyped here.
        List locations = new ZweatherXMLParser().parseLocation(FORECAST);

        // The inner location element supplies the coordinates of the outer one and does not count
        // as a second location.
        assertEquals(1, locations.size());
        ZweathweLocation location = (ZweathweLocation) locations.get(0);
        assertEquals("Rabat", location.cityName);
        assertEquals("MA", location.countryCode);
        assertArrayEquals(new String[]{"34.01", "-6.83"}, location.geoCoord);
    }

    @Test
    public void parseWeatherReadsEachDay() throws Exception {
        List days = new ZweatherXMLParser().parseWeather(FORECAST);

        assertEquals(2, days.size());
        // Slot order is date, condition id, description, then the day, max, min, night, evening
        // and morning temperatures, then humidity, pressure, wind speed, direction code,
        // precipitation value and type, cloud percentage and cloud text; for example morn="12.5"
        // lands at index 8.
        assertArrayEquals(new String[]{"2026-12-15", "500", "light rain", "18", "19", "12", "13", "16", "12.5",
                "77", "1016", "4.1", "WSW", "1.5", "rain", "20", "few clouds"}, ((Forecast) days.get(0)).forecast);
        Forecast second = (Forecast) days.get(1);
        // The symbol nested in unknown is skipped, so the id is 800, not 1.
        assertEquals("800", second.getItemString(Forecast.WEATHER_ID_IDX));
        // A precipitation element with no attributes gives "0" and "no thing", while a missing
        // humidity element leaves its slot empty.
        assertEquals("0", second.getItemString(Forecast.PRECIPITATION_VALUE_IDX));
        assertEquals("no thing", second.getItemString(Forecast.PRECIPITATION_TYPE_IDX));
        assertEquals("", second.getItemString(Forecast.HUMIDITY_IDX));
    }

    @Test
    public void parseCurrentTemperatureReadsTheCurrentWeather() throws Exception {
        List entries = new ZweatherXMLParser().parseCurrentTemperature(CURRENT);

        assertEquals(1, entries.size());
        CurrentTemperature current = (CurrentTemperature) entries.get(0);
        assertEquals("801", current.getItemString(CurrentTemperature.WEATHER_ID_IDX));
        assertEquals("few clouds", current.getItemString(CurrentTemperature.SHORT_DESC_IDX));
        assertEquals("18.00", current.getItemString(CurrentTemperature.TEMPERATURE_IDX));
        assertEquals("77", current.getItemString(CurrentTemperature.HUMIDITY_IDX));
        assertEquals("1016", current.getItemString(CurrentTemperature.PRESSURE_IDX));
        assertEquals("4.1", current.getItemString(CurrentTemperature.WIND_SPEED_IDX));
        // This slot is filled from the direction's value attribute, 250, not from its code WSW.
        assertEquals("250", current.getItemString(CurrentTemperature.WIND_DIRECTION_CODE_IDX));
        assertEquals("20", current.getItemString(CurrentTemperature.CLOUDINESS_VALUE_IDX));
        assertEquals("few clouds", current.getItemString(CurrentTemperature.CLOUDINESS_DESC_IDX));
    }

    @Test
    public void aWrongRootThrows() {
        ZweatherXMLParser parser = new ZweatherXMLParser();

        // Each parser checks the root element, so a current reply given to parseWeather or
        // parseLocation, or a forecast given to parseCurrentTemperature, throws
        // XmlPullParserException.
        assertThrows(XmlPullParserException.class, () -> parser.parseCurrentTemperature(FORECAST));
        assertThrows(XmlPullParserException.class, () -> parser.parseWeather(CURRENT));
        assertThrows(XmlPullParserException.class, () -> parser.parseLocation(CURRENT));
    }
}
