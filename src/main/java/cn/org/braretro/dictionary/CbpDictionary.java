/*
 * Looks up typed words in a table loaded once from the raw resource dictionary. onCreate reads
 * every line, splits it at the first tab into word and meaning, and keys the map by the lowercased
 * word. The button trims the input, and lookUp lowercases it the same way, so matching ignores
 * case. The result is shown and spoken whether or not the word is found.
 */
package cn.org.braretro.dictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Tts;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * A dictionary: the meaning of the typed word, from the raw resource of tab-separated word and
 * meaning lines, shown and spoken.
 */
public class CbpDictionary extends Activity {
    private final Map<String, String> words = new HashMap<String, String>();
    private EditText wordText = null;
    private TextView resultView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionary);
        Tts.initTTS(this);
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.dictionary), "UTF-8");
        while (scanner.hasNextLine()) {
            // The limit of 2 splits at the first tab only, so a meaning may hold further tabs. A
            // line without a tab gives one part and is skipped. A later line with the same word
            // replaces the earlier meaning.
            String[] entry = scanner.nextLine().split("\t", 2);
            if (entry.length == 2) {
                words.put(entry[0].toLowerCase(), entry[1]);
            }
        }
        scanner.close();
        wordText = findViewById(R.id.input);
        resultView = findViewById(R.id.result);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookUp(wordText.getText().toString().trim());
            }
        });
    }

    private void lookUp(String word) {
        if (word.isEmpty()) {
            Toast.makeText(this, "请输入单词", Toast.LENGTH_SHORT).show();
            return;
        }
        // Lowercasing matches the keys made at load time, so "Apple" finds an entry stored as
        // "apple".
        String meaning = words.get(word.toLowerCase());
        String text = meaning == null ? "没有找到" + word : word + "：" + meaning;
        resultView.setText(text);
        Tts.startTTS(this, text);
    }
}
