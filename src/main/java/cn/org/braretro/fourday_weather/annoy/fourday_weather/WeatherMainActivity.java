/*
 * Fetches a forecast for the typed city from the service whose base address is the string resource
 * weather_url, then shows and speaks it. The click handler checks the input on the UI thread and
 * runs fetchForecast on a new thread, since it does network I/O. It then posts the text back with
 * runOnUiThread, because views and Tts are touched on the UI thread. fetchForecast returns every
 * failure as message text, so results and errors take the same display path.
 */
package cn.org.braretro.fourday_weather.annoy.fourday_weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Tts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The four-day forecast of the typed city, fetched from the weather service at R.string.weather_url,
 * shown and spoken.
 */
public class WeatherMainActivity extends Activity {
    private EditText cityText = null;
    private TextView resultView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather);
        Tts.initTTS(this);
        cityText = findViewById(R.id.input);
        resultView = findViewById(R.id.result);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String city = cityText.getText().toString().trim();
                if (city.isEmpty()) {
                    Toast.makeText(WeatherMainActivity.this, "请输入城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The resource is read here on the UI thread and handed to the worker as a final
                // local.
                final String baseUrl = getString(R.string.weather_url);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String text = fetchForecast(baseUrl, city);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultView.setText(text);
                                Tts.startTTS(WeatherMainActivity.this, text);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * The forecast as one text, or the message of what went wrong.
     */
    static String fetchForecast(String baseUrl, String city) {
        try {
            // URLEncoder encodes the city as UTF-8 form data, so spaces become + and Chinese
            // characters become percent escapes.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/forecast?city="
                    + URLEncoder.encode(city, "UTF-8")).openConnection();
            // A 404 means the service doesn't know the city. Other error codes fall through to
            // getInputStream, which throws IOException and yields the connection message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return "没有找到城市" + city;
            }
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            // The body must be an object with an array "forecast" whose elements each hold date,
            // weather, low and high. Anything else raises JSONException and gives the connection
            // message.
            JSONArray days = new JSONObject(scanner.next()).getJSONArray("forecast");
            scanner.close();
            StringBuilder text = new StringBuilder(city + "未来四天天气：");
            // Each day adds one line, date, weather and low到high度, in array order, for however
            // many days the array holds.
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                text.append("\n").append(day.getString("date")).append(" ").append(day.getString("weather"))
                        .append(" ").append(day.getInt("low")).append("到").append(day.getInt("high")).append("度");
            }
            return text.toString();
        } catch (IOException | JSONException e) {
            // Network errors and malformed answers share this one message.
            return "无法连接天气服务";
        }
    }
}
