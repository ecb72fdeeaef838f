/*
 * Reads a file from the app's assets line by line into one string, closing the reader in finally
 * whether reading succeeded or not.
 */
package com.evnenia.superbean.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {

    /**
     * Reads an asset file as UTF-8 text; returns what was read so far ("" at worst) on an error.
     */
    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // The text is decoded as UTF-8 whatever the file holds. A missing asset throws
            // IOException here, which leads to an empty result.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so lines are joined with nothing between them.
                // This is harmless for JSON but changes text whose line breaks matter.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
