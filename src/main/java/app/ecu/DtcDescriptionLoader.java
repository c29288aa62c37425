/*
 * Loads a code list and a matching record file, both raw resources chosen by a language flag, then
 * answers code lookups by joining the two. run first reads every line of the code list into lines
 * and sets progressStep. It then indexes the record file so that lineOffsets maps each line number
 * to the byte offset just after that line's newline; indexLines reuses progressStep, so this order
 * matters. describeCode walks lines and, for each hit at index k, reopens the record file at
 * lineOffsets.get(k) through readLineAt and turns the ';'-separated record into HTML. Progress and
 * completion messages go to the static handler, which all instances share.
 */
package app.ecu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import c.d.b.c.w.v;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class DtcDescriptionLoader
        implements Runnable
{
    public int dtcResId;
    public int mergeResId;
    /**
     * Set by describeCode when any exact or partial match was seen; reset at the start of every
     * describeCode call and by run.
     */
    public boolean found = false;
    public Context context;
    /**
     * Static, so each constructor call replaces the handler that every instance posts its messages
     * to.
     */
    public static Handler handler;
    /**
     * Filled by loadLines; index k of this array lines up with key k of lineOffsets.
     */
    public String[] lines;
    /**
     * Maps a line number of the record file to the byte offset just past its newline, which is the
     * start of the following line.
     */
    public HashMap<Integer, Long> lineOffsets;
    /**
     * Lines per progress tick: count / 100 from loadLines, or 201 when indexLines finds it 0 and
     * needs a divisor.
     */
    public int progressStep;
    public int language;
    public Resources resources;

    // Counts the lines of the raw resource, reports progress and reads every line into lines.
    public final void loadLines(int raw)
    {
        long timer = System.currentTimeMillis();
        // A second stream on the same resource, kept open for the line-reading pass after the
        // counting pass below uses up the first one.
        InputStream lineStream = context.getResources().openRawResource(raw);
        Message msg = new Message();

        InputStream inputStream;
        try {
            timer = System.currentTimeMillis();
            inputStream = this.resources.openRawResource(raw);

            byte[] buffer = new byte[1024];

            int index = 0;

            int count = 0;

            boolean empty = true;
            byte last = 0;
            int i;
            try {
                // The first pass counts only '\n' bytes to size the array, and last keeps the
                // final byte for the trailing-line check below.
                while ((i = inputStream.read(buffer)) != -1)            {

                    for (int j = 0; j < i; j++) {
                        if (buffer[j] == '\n') {
                            count++;
                        }
                        last = buffer[j];
                    }
                    empty = false;
                }
            } catch (Throwable t) {
                // Closes the counting stream on a read failure before rethrowing to the outer
                // handler, which logs the message.
                inputStream.close();
                throw t;
            }


            // A non-empty resource whose last line has no newline (or that has no newline at all)
            // counts that line too. An empty resource keeps count at 0.
            if ((last != '\n') && (!empty)) {
                count++;
            }

            inputStream.close();

            // Example: 2350 lines give a step of 23, so arg2 = 2350 / 23 = 102 is the tick count
            // sent with arg1 = 1.
            this.progressStep = (count / 100);

            msg.arg1 = 1;
            msg.arg2 = (count / this.progressStep);

            handler.sendMessage(msg);

            // The array is sized from the line count, so each line read below is expected to fit
            // one slot.
            lines = new String[count];

            BufferedReader reader = new BufferedReader(new InputStreamReader(lineStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is stored after passing through v.f, and describeCode compares the
                // code against these stored forms.
                this.lines[index] = v.f(line);
                index++;
            }
            reader.close();

            Log.d("FillArray", String.valueOf(count));

        }
        catch (Exception e)
        {
            Log.d("FillArray-1", e.getMessage());
        }
    }

    /**
     * Language 0 selects the ocoru and mergeru pair and 1 selects ocoen and mergeen; any other
     * value keeps the previous resource ids. loadLines must finish before indexLines, because
     * indexLines reads progressStep.
     */
    @Override
    public void run()
    {
        this.language = OBDmaxActivity.translateFlag;
        this.found = false;
        switch (this.language) {
            case 0:
                this.dtcResId = R.raw.ocoru;
                this.mergeResId = R.raw.mergeru;
                break;
            case 1:
                this.dtcResId = R.raw.ocoen;
                this.mergeResId = R.raw.mergeen;
        }

        try
        {
            loadLines(this.dtcResId);
            indexLines(this.mergeResId);
        } catch (IOException ex) {
            Log.d("FillArray-1", ex.getMessage());
        }
    }

    /**
     * Builds an HTML description of dtc, with exact line matches first and substring matches
     * after, joined by <br><br>; returns "" when nothing matches. run must have completed first,
     * since this reads lines and lineOffsets.
     */
    public String describeCode(String dtc) {
        this.found = false;
        long timer = System.currentTimeMillis();

        String finded = "";

        String firstOccurrence = "";
        String secondOccurrence = "";

        int secondOccurrenceCounter = 0;
        int counter = 0;
        if (this.lines.length != 0) {

            // counter tracks the position in lines, so lineOffsets.get(counter) points at the
            // record file line after line counter. For counter 0 that is the offset just past the
            // first newline.
            for (String line : this.lines) {
                if (line.equals(dtc)) {
                    this.found = true;

                    if (!firstOccurrence.equals("")) {
                        firstOccurrence = firstOccurrence + "<br><br>";
                    }
                    describe:
                    {
                        long pointer;
                        try {
                            // Unboxing a missing key throws; the labelled break then skips the
                            // description, but the analytics event below is still sent.
                            pointer = lineOffsets.get(counter);
                        } catch (Exception e) {
                            break describe;
                        }
                        try
                        {
                            String preharacteristicline = readLineAt(pointer, mergeResId);
                            // Record fields by position: 0 and 1 are joined by " - ", 2 follows
                            // the possible-causes label and 3 is trimmed into the vendor label. A
                            // record with fewer than four fields throws and is dropped by the
                            // empty catch.
                            String[] characteristics = v.f(preharacteristicline).split(";");

                            String possibleCauses = "<br><b>" + this.resources.getString(R.string.lbl_possible_causes) + "</b><br>" + characteristics[2];
                            firstOccurrence = firstOccurrence + "<b>" + this.resources.getString(R.string.label_finded_in_vendor_base_1) + " " + characteristics[3].trim() + " " + this.resources.getString(R.string.label_finded_in_vendor_base_2) + "</b><br>" + characteristics[0] + " - " + characteristics[1] + possibleCauses;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    OBDmaxActivity.tracker.send(new EventBuilder().set("&ec", "DTC").set("&ea", "find").set("&el", dtc).build());
                } else {
                    // Checked before each non-exact line: once 36 partial matches are collected,
                    // the next non-exact line appends the limit notice and ends the whole scan.
                    if (secondOccurrenceCounter > 35) {
                        try {
                            secondOccurrence = secondOccurrence + "<br><br>" + this.resources.getString(R.string.limit);
                        } catch (Exception e) {
                        }
                        break;
                    }

                    if (line.contains(dtc)) {
                        this.found = true;

                        secondOccurrenceCounter++;


                        if (!secondOccurrence.equals("")) {
                            secondOccurrence = secondOccurrence + "<br><br>";
                        }
                        try
                        {
                            String[] characteristics = v.f(readLineAt(lineOffsets.get(counter).longValue(), this.mergeResId)).split(";");
                            String possibleCauses = "<br><b>" + this.resources.getString(R.string.lbl_possible_causes) + "</b><br>" + characteristics[2];
                            // Unlike exact matches, field 0 passes through highlightMatch here; if
                            // dtc does not occur in that field, the exception lands in the empty
                            // catch and no text is added.
                            secondOccurrence = secondOccurrence + "<b>" + this.resources.getString(R.string.label_finded_in_vendor_base_1) + " " + characteristics[3].trim() + " " + this.resources.getString(R.string.label_finded_in_vendor_base_3) + "</b><br>" + highlightMatch(characteristics[0], dtc) + " - " + characteristics[1] + possibleCauses;
                        }
                        catch (Exception e)
                        {

                        }
                        OBDmaxActivity.tracker.send(new EventBuilder().set("&ec", "DTC").set("&ea", "contains").set("&el", dtc).build());
                    }
                }
                counter++;
            }
        }



        // When both parts are non-empty they are separated by <br><br>; otherwise plain
        // concatenation returns whichever part exists, or "".
        if ((!secondOccurrence.equals("")) && (!firstOccurrence.equals("")))
            finded = firstOccurrence + "<br><br>" + secondOccurrence;
        else {
            finded = firstOccurrence + secondOccurrence;
        }

        return finded;
    }

    /**
     * Bolds the first occurrence of pattern. The tags add 7 characters, so middle has length i +
     * pattern.length() + 7 and middle.length() - 7 is the index just past the match in line.
     * Example: line "P0301A" with pattern "0301" gives i = 1 and middle "P<b>0301</b>" of length
     * 12; 12 - 7 = 5 < 6, so "A" is appended. pattern must occur in line, because an indexOf
     * result of -1 makes substring throw.
     */
    public String highlightMatch(String line, String pattern) {
        int i = line.indexOf(pattern);
        String middle = line.substring(0, i) + "<b>" + pattern + "</b>";
        if (middle.length() - 7 < line.length()) {
            middle = middle + line.substring(middle.length() - 7);
        }
        return middle;
    }

    /**
     * Stores the handler in the static field. If getting resources fails, resources stays null and
     * the exception is swallowed.
     */
    public DtcDescriptionLoader(Handler handler, Context context)
    {
        this.handler = handler;
        this.context = context;
        try {
            this.resources = context.getResources();
        }
        catch (Exception e)
        {
        }
    }

    // Records the byte offset following each line break of the raw resource.
    public final void indexLines(int raw) throws IOException {
        // The byte value of '\n'. Offsets count raw bytes, which matches the byte count readLineAt
        // later skips.
        int LINE_SEPARATOR = 10;

        long timer = System.currentTimeMillis();
        this.lineOffsets = new HashMap();
        this.lineOffsets.clear();
        InputStream inputStream = this.context.getResources().openRawResource(raw);
        try {
            byte[] buffer = new byte[1024];
            long offset = 0L;
            int line = 0;

            int i;
            while ((i = inputStream.read(buffer)) != -1) {

                for (int j = 0; j < i; j++) {
                    offset += 1L;

                    if (buffer[j] == LINE_SEPARATOR) {
                        this.lineOffsets.put(line, offset);


                        // Guards the modulo below against a zero divisor when progressStep is 0.
                        if (this.progressStep == 0) {
                            this.progressStep = 201;
                        }
                        if (line % this.progressStep == 0) {
                            handler.sendEmptyMessage(1);
                        }

                        line++;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.d("FillArray-1", ex.getMessage());
        }
        finally
        {
            inputStream.close();
        }
        // The completion message with arg1 = 3 is sent after the stream closes, even when a logged
        // exception cut reading short.
        Message msg = new Message();

        msg.arg1 = 3;
        msg.arg2 = 0;

        handler.sendMessage(msg);
    }

    /**
     * Returns the bytes from pos up to the next '\n', or to end of stream, decoded as UTF-8.
     */
    public final String readLineAt(long pos, int raw) throws IOException
    {
        String LINE_SEPARATOR = "\n";
        long timer = System.currentTimeMillis();

        String retValue = "";
        ByteArrayOutputStream line = new ByteArrayOutputStream();


        // Opens a new stream on every call and skips to pos, so pos must be a line start from
        // lineOffsets to return a whole record. On an exception retValue stays "" and that is what
        // is returned.
        InputStream inputStream = this.context.getResources().openRawResource(raw);
        line.reset();

        Log.d("FillArray", "readline");
        try {
            byte[] buffer = new byte[1024];
            inputStream.skip(pos);

            int i;
            while ((i = inputStream.read(buffer)) != -1)
            {
                for (int j = 0; j < i; j++) {
                    if (buffer[j] == 10) {
                        retValue = line.toString("UTF-8").replaceAll(LINE_SEPARATOR, "");
                        return retValue;
                    }
                    line.write(buffer[j]);
                }
            }
            retValue = line.toString("UTF-8");
        }
        catch (Exception e)
        {
            Log.d("FillArray", "readLine ex: " + e.getMessage());
        }
        finally
        {
            inputStream.close();
        }

        Log.d("FillArray-3", "return value: " + retValue);
        return retValue;
    }

}
