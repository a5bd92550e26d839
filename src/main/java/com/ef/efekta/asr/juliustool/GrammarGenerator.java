/*
 * Builds a vocabulary file and a grammar file for speech recognition from a JSON list of phrases
 * and a pronunciation dictionary, all read from and written to the process working directory. main
 * parses input.txt into InputItem objects and loads cmu07a.dic into a word-to-phoneme map. It then
 * writes test.voca and after that test.grammar. The vocabulary file gives each distinct word its
 * own category with lowercased phonemes, plus sentence-start and sentence-end categories. The
 * grammar file places every input string as a PHRASE alternative between those two categories.
 */
package com.ef.efekta.asr.juliustool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrammarGenerator {

    /**
     * Read the JSON string from input.txt
     * 
     * @throws IOException
     */
    static String getJSON() throws IOException {
        File fileInput = null;
        BufferedReader br = null;

        StringBuilder sb = new StringBuilder();
        String content;

        try {

            // Resolved against the working directory, so the program must be started from the
            // folder that holds input.txt.
            fileInput = new File(System.getProperty("user.dir") + "/input.txt");
            FileReader reader = new FileReader(fileInput);

            br = new BufferedReader(reader);

            // Lines are appended with no separator, so the JSON reaches Gson as one string and any
            // line break inside a string value is lost.
            while ((content = br.readLine()) != null) {
                sb.append(content);
            }

        } catch (FileNotFoundException e) {
            System.out.println("Could not find input.txt file.");
            // The message is printed and the exception rethrown, so main also prints the stack
            // trace and skips every later step.
            throw e;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Parse the JSON string from input.txt
     * 
     * @throws IOException
     */
    static ArrayList<InputItem> parseJSON() throws IOException {

        String jsonString = getJSON();
        ArrayList<InputItem> itemList = new ArrayList<>();

        // An empty input.txt skips Gson and yields an empty list, which leads to output files
        // holding only their fixed header lines.
        if (jsonString != null && !jsonString.isEmpty()) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // InputItem objects rather than generic maps.
            Type listOfInputItem = new TypeToken<List<InputItem>>() {
            }.getType();
            Gson gson = new Gson();
            itemList = gson.fromJson(jsonString, listOfInputItem);

        }

        return itemList;

    }

    /**
     * Read the word to phoneme map from cmu07a.dic
     * 
     * @throws IOException
     */
    static HashMap<String, String> getPhonemeDict() throws IOException {

        File fileDic = null;
        BufferedReader br = null;
        HashMap<String, String> phonemeDict = new HashMap<>();

        try {

            fileDic = new File(System.getProperty("user.dir") + "/cmu07a.dic");
            FileReader readerDict = new FileReader(fileDic);

            br = new BufferedReader(readerDict);

            String content;

            while ((content = br.readLine()) != null) {
                // e.g. ad AE D

                String pattern = "^\\S+\\s+";
                // Stripping the first token and the whitespace after it leaves the phonemes; for
                // "ad AE D" this gives "AE D", and removing that text from the line in the next
                // step leaves "ad".
                String phoneme = content.replaceAll(pattern, "").trim();
                String word = content.replaceAll(phoneme, "").trim();

                // When a word appears on more than one line, the pronunciation from its first line
                // is kept.
                if (!phonemeDict.containsKey(word)) {
                    phonemeDict.put(word, phoneme);
                }

            }

            return phonemeDict;

        } catch (FileNotFoundException e) {
            System.out.println("Could not find cmu07a.dic.");
            throw e;
        } finally {
            if (br != null) {
                br.close();
            }
        }

    }

    /**
     * Generate the test.voca file
     *
     * @param itemList
     * @throws IOException
     */
    static void outputVoca(ArrayList<InputItem> itemList, HashMap<String, String> phonemeDict) throws IOException {

        System.out.println("Generate voca file for input words.");

        File fileVoca = new File(System.getProperty("user.dir") + "/test.voca");
        BufferedWriter bwVoca = null;

        try {
            FileWriter writer = new FileWriter(fileVoca);

            bwVoca = new BufferedWriter(writer);

            // NS_B and NS_E map the sentence markers <s> and </s> to silence; the start rule
            // written by outputGrammar refers to these category names.
            bwVoca.write("% NS_B");
            bwVoca.newLine();
            bwVoca.write("<s>        sil");
            bwVoca.newLine();
            bwVoca.newLine();
            bwVoca.write("% NS_E");
            bwVoca.newLine();
            bwVoca.write("</s>       sil");
            bwVoca.newLine();
            bwVoca.newLine();

            ArrayList<String> vocaList = new ArrayList<>();

            for (InputItem item : itemList) {

                // Category "0" is one vocabulary entry as written; any other category is split on
                // runs of whitespace into separate entries.
                if (item.getCategory().equals("0")) {

                    // The list keeps words in first-seen order without duplicates; items "abandon"
                    // (category 0) and "abandon ability able" (category 1) yield abandon, ability,
                    // able.
                    if (!vocaList.contains(item.getInputString())) {
                        vocaList.add(item.getInputString());
                    }

                } else {

                    String[] words = item.getInputString().trim().split("\\s+");

                    for (int i = 0; i < words.length; i++) {

                        if (!vocaList.contains(words[i])) {
                            vocaList.add(words[i]);
                        }
                    }
                }

            }

            // output words and phonemes
            for (String word : vocaList) {

                // Each word becomes a category named after itself, so grammar phrases can list the
                // words directly as category names.
                bwVoca.write("% " + word);
                bwVoca.newLine();

                if (!phonemeDict.containsKey(word)) {
                    System.out.println("Could not find " + word + " in cmu07a.dic.");
                    throw new IOException("No pronunciation for " + word);
                }
                // Phonemes are lowercased, so the dictionary entry "ad AE D" is written as "ad
                // ae d".
                String phoneme = phonemeDict.get(word).toLowerCase();

                bwVoca.write(word + "     " + phoneme);
                bwVoca.newLine();
                bwVoca.newLine();
            }

            System.out.println("Finish generating voca file for input words.");

        } catch (IOException e) {
            System.out.println("Failed to generate voca file for input words.");
        } finally {
            if (bwVoca != null) {
                try {
                    bwVoca.flush();
                    bwVoca.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Generate the test.grammar file
     *
     * @param itemList
     * @throws IOException
     */
    static void outputGrammar(ArrayList<InputItem> itemList) throws IOException {
        System.out.println("Generate grammar file for input words.");

        BufferedWriter bwGrammar = null;
        File fileGrammar = new File(System.getProperty("user.dir") + "/test.grammar");

        try {
            FileWriter writer = new FileWriter(fileGrammar);
            bwGrammar = new BufferedWriter(writer);

            // The start rule requires the start-silence category, then exactly one PHRASE, then
            // the end-silence category.
            bwGrammar.write("S : NS_B PHRASE NS_E");
            bwGrammar.newLine();

            for (InputItem item : itemList) {

                // Each item becomes one PHRASE alternative, written verbatim with its whitespace;
                // the words in it must match the categories written to test.voca.
                bwGrammar.write("PHRASE:" + item.getInputString());
                bwGrammar.newLine();

            }

            System.out.println("Finish generating grammar file for input words.");

        } catch (IOException e) {
            System.out.println("Failed to generate grammar file for input words.");
            throw e;
        } finally {

            if (bwGrammar != null) {
                try {
                    bwGrammar.flush();
                    bwGrammar.close();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    /**
     * The dictionary must be loaded before outputVoca looks words up; an exception escaping any
     * step stops the remaining steps and is printed here.
     */
    public static void main(String[] args) {

        try {
            ArrayList<InputItem> itemList = parseJSON();
            HashMap<String, String> phonemeDict = getPhonemeDict();

            outputVoca(itemList, phonemeDict);
            outputGrammar(itemList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
