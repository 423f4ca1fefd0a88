package com.sk.weichat.db;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Prefix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Countries and their calling codes, read from res/raw/country_codes.txt
 * (one line per country: Chinese name|English name|code).
 */
public class InternationalizationHelper {

    /**
     * The prefix of the country whose Chinese or English name is the given one (case ignored);
     * a Prefix with prefix 0 when none matches.
     */
    public static Prefix getPrefixForZH(String country) {
        for (Prefix prefix : getPrefixList()) {
            if (prefix.getCountry().equalsIgnoreCase(country) || prefix.getEnName().equalsIgnoreCase(country)) {
                return prefix;
            }
        }
        return new Prefix();
    }

    public static List<Prefix> getPrefixList() {
        List<Prefix> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MyApplication.getInstance().getResources().openRawResource(R.raw.country_codes), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|");
                Prefix prefix = new Prefix();
                prefix.setCountry(parts[0]);
                prefix.setEnName(parts[1]);
                prefix.setPrefix(Integer.parseInt(parts[2].trim()));
                list.add(prefix);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
