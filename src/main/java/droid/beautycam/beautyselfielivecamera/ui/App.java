package droid.beautycam.beautyselfielivecamera.ui;

import android.app.Application;
import android.graphics.drawable.Drawable;

import droid.beautycam.beautyselfielivecamera.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets up the default font through ViewPump, then indexes the fifteen numbered asset folders "0"
 * to "14" and loads one drawable per folder.
 */
public class App extends Application {


    /**
     * Position i holds the file names of asset folder "i". It is empty until loadAssets has run.
     */
    public ArrayList<ArrayList<String>> allFileLists;

    public ArrayList<String> folder0Files;
    public ArrayList<String> folder1Files;
    public ArrayList<String> folder2Files;
    public ArrayList<String> folder3Files;
    public ArrayList<String> folder4Files;
    public ArrayList<String> folder5Files;
    public ArrayList<String> folder6Files;
    public ArrayList<String> folder7Files;
    public ArrayList<String> folder8Files;
    public ArrayList<String> folder9Files;
    public ArrayList<String> folder10Files;
    public ArrayList<String> folder11Files;
    public ArrayList<String> folder12Files;
    public ArrayList<String> folder13Files;
    public ArrayList<String> folder14Files;

    /**
     * One drawable per folder, in folder order, copied from drawableArray once all fifteen streams
     * have opened.
     */
    public ArrayList<Drawable> drawableList;

    /**
     * Fixed at fifteen slots, one for each of the folders "0" through "14".
     */
    Drawable[] drawableArray = new Drawable[15];


    /**
     * Both lists are recreated on every call, so calling this again replaces the lists rather than
     * adding to them.
     */
    public void loadAssets() {

        allFileLists = new ArrayList<>();
        drawableList = new ArrayList<>();
        try {
            // All folders are listed before any field is assigned. An IOException on any folder
            // leaves every folderNFiles field as it was and allFileLists empty.
            String[] files0 = getAssets().list("0");
            String[] files1 = getAssets().list("1");
            String[] files2 = getAssets().list("2");
            String[] files3 = getAssets().list("3");
            String[] files4 = getAssets().list("4");
            String[] files5 = getAssets().list("5");
            String[] files6 = getAssets().list("6");
            String[] files7 = getAssets().list("7");
            String[] files8 = getAssets().list("8");
            String[] files9 = getAssets().list("9");
            String[] files10 = getAssets().list("10");
            String[] files11 = getAssets().list("11");
            String[] files12 = getAssets().list("12");
            String[] files13 = getAssets().list("13");
            String[] files14 = getAssets().list("14");
            folder0Files = new ArrayList<>(Arrays.asList(files0));
            folder1Files = new ArrayList<>(Arrays.asList(files1));
            folder2Files = new ArrayList<>(Arrays.asList(files2));
            folder3Files = new ArrayList<>(Arrays.asList(files3));
            folder4Files = new ArrayList<>(Arrays.asList(files4));
            folder5Files = new ArrayList<>(Arrays.asList(files5));
            folder6Files = new ArrayList<>(Arrays.asList(files6));
            folder7Files = new ArrayList<>(Arrays.asList(files7));
            folder8Files = new ArrayList<>(Arrays.asList(files8));
            folder9Files = new ArrayList<>(Arrays.asList(files9));
            folder10Files = new ArrayList<>(Arrays.asList(files10));
            folder11Files = new ArrayList<>(Arrays.asList(files11));
            folder12Files = new ArrayList<>(Arrays.asList(files12));
            folder13Files = new ArrayList<>(Arrays.asList(files13));
            folder14Files = new ArrayList<>(Arrays.asList(files14));

            // Insertion order fixes the mapping, for example allFileLists.get(3) is folder "3".
            allFileLists.add(folder0Files);
            allFileLists.add(folder1Files);
            allFileLists.add(folder2Files);
            allFileLists.add(folder3Files);
            allFileLists.add(folder4Files);
            allFileLists.add(folder5Files);
            allFileLists.add(folder6Files);
            allFileLists.add(folder7Files);
            allFileLists.add(folder8Files);
            allFileLists.add(folder9Files);
            allFileLists.add(folder10Files);
            allFileLists.add(folder11Files);
            allFileLists.add(folder12Files);
            allFileLists.add(folder13Files);
            allFileLists.add(folder14Files);


        } catch (IOException e) {
            e.printStackTrace();
        }


        // Every folder must hold at least two files. get(1) on a shorter list throws
        // IndexOutOfBoundsException, which is not an IOException and is not caught here.
        try {

            // The second file of each asset folder becomes that folder's drawable
            InputStream ims1 = getAssets().open("0" + "/" + folder0Files.get(1));
            InputStream ims2 = getAssets().open("1" + "/" + folder1Files.get(1));
            InputStream ims3 = getAssets().open("2" + "/" + folder2Files.get(1));
            InputStream ims4 = getAssets().open("3" + "/" + folder3Files.get(1));
            InputStream ims5 = getAssets().open("4" + "/" + folder4Files.get(1));
            InputStream ims6 = getAssets().open("5" + "/" + folder5Files.get(1));
            InputStream ims7 = getAssets().open("6" + "/" + folder6Files.get(1));
            InputStream ims8 = getAssets().open("7" + "/" + folder7Files.get(1));
            InputStream ims9 = getAssets().open("8" + "/" + folder8Files.get(1));
            InputStream ims10 = getAssets().open("9" + "/" + folder9Files.get(1));
            InputStream ims11 = getAssets().open("10" + "/" + folder10Files.get(1));
            InputStream ims12 = getAssets().open("11" + "/" + folder11Files.get(1));
            InputStream ims13 = getAssets().open("12" + "/" + folder12Files.get(1));
            InputStream ims14 = getAssets().open("13" + "/" + folder13Files.get(1));
            InputStream ims15 = getAssets().open("14" + "/" + folder14Files.get(1));

            // Drawables are created only after all fifteen streams open. If any open fails,
            // drawableList stays empty for this call.
            drawableArray[0] = Drawable.createFromStream(ims1, null);
            drawableArray[1] = Drawable.createFromStream(ims2, null);
            drawableArray[2] = Drawable.createFromStream(ims3, null);
            drawableArray[3] = Drawable.createFromStream(ims4, null);
            drawableArray[4] = Drawable.createFromStream(ims5, null);
            drawableArray[5] = Drawable.createFromStream(ims6, null);
            drawableArray[6] = Drawable.createFromStream(ims7, null);
            drawableArray[7] = Drawable.createFromStream(ims8, null);
            drawableArray[8] = Drawable.createFromStream(ims9, null);
            drawableArray[9] = Drawable.createFromStream(ims10, null);
            drawableArray[10] = Drawable.createFromStream(ims11, null);
            drawableArray[11] = Drawable.createFromStream(ims12, null);
            drawableArray[12] = Drawable.createFromStream(ims13, null);
            drawableArray[13] = Drawable.createFromStream(ims14, null);
            drawableArray[14] = Drawable.createFromStream(ims15, null);

            // Copied in index order, so drawableList.get(i) is the drawable from folder "i".
            for (int i = 0; i < drawableArray.length; i++) {
                drawableList.add(drawableArray[i]);
            }
            for (InputStream ims : new InputStream[] {ims1, ims2, ims3, ims4, ims5, ims6, ims7, ims8, ims9, ims10, ims11, ims12, ims13, ims14, ims15}) {
                ims.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ViewPump must be initialised before any view is inflated, or those views will not get
        // the default font.
        ViewPump.Builder builder = ViewPump.builder();

        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/HelveticaNeueLTStd-Th.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        ));

        ViewPump.init(builder.build());
        // Runs on the main thread during application start, after the font setup.
        loadAssets();
    }
}
