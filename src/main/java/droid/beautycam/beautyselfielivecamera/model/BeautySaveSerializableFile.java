/*
 * Persists the layout and sticker catalogue as one Java-serialized object in the app-private file
 * "FramesList". load reads that file and falls back to a freshly built default catalogue when it
 * is missing or unreadable, or merges saved data with defaults when needsMigration is set. It then
 * writes the result back through save, so every load also rewrites the file. loadForGroup narrows
 * a loaded catalogue to the layouts of one group. The instance comes from getInstance, and its
 * needsMigration flag lasts as long as that instance.
 */
package droid.beautycam.beautyselfielivecamera.model;

import android.content.Context;

import droid.beautycam.beautyselfielivecamera.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BeautySaveSerializableFile {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BeautySaveSerializableFile ourInstance = null;
  
    /**
     * Starts false and becomes true only in load's failure branch when an object was read before
     * the error; while true, a successful load merges the saved data with fresh defaults.
     */
    private boolean needsMigration = false;
  
    private BeautySaveSerializableFile() {
    }
  
    public static BeautySaveSerializableFile getInstance() {
      if (ourInstance == null) {
        ourInstance = new BeautySaveSerializableFile();
      }
      return (ourInstance);
    }
  
    /**
     * Overwrites any existing file with the whole catalogue. An IOException is printed and
     * swallowed, so callers get no sign that saving failed.
     */
    public synchronized void save(Context context, BeautyLayoutDefMain defaultList) {
      try (FileOutputStream fos = context.openFileOutput("FramesList", Context.MODE_PRIVATE)) {
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(defaultList);
        os.close();
        fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Mutates the given catalogue. Each category's layouts list is replaced by those whose group
     * equals the argument, and categories left empty are removed. Example: group 4 on the defaults
     * keeps the layouts with ids 4 and 10.
     */
    private void filterByGroup(BeautyLayoutDefMain layoutDefMain, int group) {
        ArrayList<BeautyLayoutDefinitionCategory> filteredCategoryList = new ArrayList<>();
        for (int i = 0; i < layoutDefMain.layoutCategories.size(); i++) {
            BeautyLayoutDefinitionCategory category = layoutDefMain.layoutCategories.get(i);
            ArrayList<BeautyLayoutDefinition> layoutList = category.layouts;
            ArrayList<BeautyLayoutDefinition> filtered = new ArrayList<>();
            for (int j = 0; j < layoutList.size(); j++) {
                BeautyLayoutDefinition layout = layoutList.get(j);
                if (layout.group==group) {
                    filtered.add(layout);
                }
            }
            category.layouts = filtered;
            if (filtered.size()>0) {
                filteredCategoryList.add(category);
            }
        }
        layoutDefMain.layoutCategories = filteredCategoryList;
    }
  
    /**
     * Always returns a catalogue, whether saved, default or merged, and rewrites the file with
     * what it returns.
     */
    public synchronized BeautyLayoutDefMain load(Context context) {
      BeautyLayoutDefMain defaultList = null;
  
      // A missing file raises FileNotFoundException here and lands in the catch below;
      // try-with-resources closes fis on every path.
      try (FileInputStream fis = context.openFileInput("FramesList")) {
        ObjectInputStream is = new ObjectInputStream(fis);
        defaultList = (BeautyLayoutDefMain) is.readObject();
        is.close();
        fis.close();
      } catch (Exception e) {
        e.printStackTrace();
        // Fresh defaults replace the result unless an object was read and needsMigration was
        // already true, in which case that object is kept.
        if (defaultList != null) {
          if (!needsMigration) {
            // create object list
            needsMigration = true;
            defaultList = createDefaults(context);
          }
        } else {
          defaultList = createDefaults(context);
        }
        // Writing the defaults back lets the next load read them from the file.
        save(context, defaultList); // attempt to save
        return (defaultList);
      }
  
      // readObject gives null when null was written, so defaults are built instead.
      if (defaultList == null) {
        defaultList = createDefaults(context);
      } else if (needsMigration) {
        needsMigration = true;
        defaultList = mergeWithDefaults(context, defaultList);
      }
      save(context, defaultList); // attempt to save
      return (defaultList);
    }
  
    /**
     * Only groups 1 to 9 filter; any other value returns the full catalogue. The filtering happens
     * after load has saved, so the file keeps the unfiltered data.
     */
    public BeautyLayoutDefMain loadForGroup(Context context, int group) {
        BeautyLayoutDefMain layoutDefMain = load(context);
        if (group > 0 && group < 10)
            filterByGroup(layoutDefMain, group);
        return layoutDefMain;
    }

    /**
     * Builds a new catalogue on each call: one "Grid" category with the built-in layouts and one
     * sticker category with an empty list; context is not used.
     */
    private BeautyLayoutDefMain createDefaults(Context context) {
      ArrayList<BeautyLayoutDefinitionCategory> defaultList = new ArrayList();
      ArrayList<BeautyLayoutDefinition> layoutList = new ArrayList<>();
      populateDefaultLayouts(layoutList, defaultList);
  
      ArrayList<BeautyStickerCategory> stickerList = new ArrayList<>();
  
      stickerList.add(new BeautyStickerCategory(1, "smiley sticker", new ArrayList<>()));

      BeautyLayoutDefMain defaultLayoutDefList = new BeautyLayoutDefMain(defaultList, stickerList);
  
      return (defaultLayoutDefList);
    }
  
    /**
     * Starts from fresh defaults. For each old category, it collects the old layouts, removes
     * those matched by the resourceId test, and inserts the rest at the front of the default
     * category with the same name. Old categories with no matching name are not carried over.
     */
    private BeautyLayoutDefMain mergeWithDefaults(Context context, BeautyLayoutDefMain oldLayoutDefMain) {
        // load defaults
        BeautyLayoutDefMain newLayoutDefList = createDefaults(context);

        // get custom layout
        ArrayList<BeautyLayoutDefinition> customLayoutList = new ArrayList<>();
        ArrayList<BeautyLayoutDefinition> oldLayoutList;
        ArrayList<BeautyLayoutDefinitionCategory> oldLayoutCatList = oldLayoutDefMain.layoutCategories;
        for (int i = 0; i < oldLayoutCatList.size(); i++) {
            oldLayoutList = oldLayoutCatList.get(i).layouts;
            customLayoutList.addAll(oldLayoutList);
            for (int j = 0; j < oldLayoutList.size(); j++) {
                BeautyLayoutDefinition layout = oldLayoutList.get(j);
                if (layout.resourceId.startsWith("")) { // id for default layout. Do not save these.
                    customLayoutList.remove(layout);
                }
            }

            for (int j = 0; j < newLayoutDefList.layoutCategories.size(); j++){
                if (newLayoutDefList.layoutCategories.get(j).name.equals(oldLayoutCatList.get(i).name)){
                    newLayoutDefList.layoutCategories.get(j).layouts.addAll(0, customLayoutList);
                    break;
                }
            }
        }
  
        return newLayoutDefList;
    }
  
    /**
     * Adds eleven layouts to defaultList, then wraps that same list in one "Grid" category. The
     * first BeautyLayoutDefinition argument is the layout id, which does not follow list order (0,
     * 1, 4, 2, 3, ...). The last argument is the group, which equals the frame count of every
     * entry here, so loadForGroup(n) picks the defaults with n frames.
     */
    private void populateDefaultLayouts(ArrayList<BeautyLayoutDefinition> defaultList, ArrayList<BeautyLayoutDefinitionCategory> categoryList) {
        ArrayList<BeautyFrame> frames;

        //1
        frames = new ArrayList<>();
        // filePath is null for every default, so loadBitmap returns null for them; the single
        // frame in each of the first two layouts has resource id 0.
        frames.add(new BeautyFrame(0, 0, 450, 600, 0));
        defaultList.add(new BeautyLayoutDefinition(0, frames, null, "2131165426", 450, 600, 1));

        //2
        frames = new ArrayList<>();
        frames.add(new BeautyFrame(0, 0, 450, 450, 0));
        defaultList.add(new BeautyLayoutDefinition(1, frames, null, "2131165422", 450, 450, 1));

        //3
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 225, 225, R.drawable.pre_layout4_1));
        // 2
        frames.add(new BeautyFrame(225, 0, 225, 225, R.drawable.pre_layout4_2));
        // 3
        frames.add(new BeautyFrame(0, 225, 225, 225, R.drawable.pre_layout4_3));
        // 4
        frames.add(new BeautyFrame(225, 225, 225, 225, R.drawable.pre_layout4_4));
        // Four 225x225 quarters tile the 450x450 canvas.
        defaultList.add(new BeautyLayoutDefinition(4, frames, null, "2131165428", 450, 450, 4));

        //4
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 450, 300, R.drawable.pre_layout5_1));
        // 2
        frames.add(new BeautyFrame(0, 300, 450, 300, R.drawable.pre_layout5_2));
        defaultList.add(new BeautyLayoutDefinition(2, frames, null, "2131165429", 450, 600, 2));

        //5
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 300, 450, R.drawable.pre_layout6_1));
        // 2
        frames.add(new BeautyFrame(300, 0, 300, 450, R.drawable.pre_layout6_2));
        defaultList.add(new BeautyLayoutDefinition(3, frames, null, "2131165430", 600, 450, 2));

        //6
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 150, 150, R.drawable.pre_layout7_1));
        // 2
        frames.add(new BeautyFrame(150, 0, 150, 150, R.drawable.pre_layout7_2));
        // 3
        frames.add(new BeautyFrame(300, 0, 150, 150, R.drawable.pre_layout7_3));
        // 4
        frames.add(new BeautyFrame(0, 150, 150, 150, R.drawable.pre_layout7_4));
        // 5
        frames.add(new BeautyFrame(150, 150, 150, 150, R.drawable.pre_layout7_5));
        // 6
        frames.add(new BeautyFrame(300, 150, 150, 150, R.drawable.pre_layout7_6));
        // 7
        frames.add(new BeautyFrame(0, 300, 150, 150, R.drawable.pre_layout7_7));
        // 8
        frames.add(new BeautyFrame(150, 300, 150, 150, R.drawable.pre_layout7_8));
        // 9
        frames.add(new BeautyFrame(300, 300, 150, 150, R.drawable.pre_layout7_9));
        defaultList.add(new BeautyLayoutDefinition(5, frames, null, "2131165431", 450, 450, 9));

        //7
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 150, 450, R.drawable.pre_layout8_1));
        // 2
        frames.add(new BeautyFrame(150, 0, 150, 450, R.drawable.pre_layout8_2));
        // 3
        frames.add(new BeautyFrame(300, 0, 150, 450, R.drawable.pre_layout8_3));
        defaultList.add(new BeautyLayoutDefinition(6, frames, null, "2131165432", 450, 450, 3));

        //8
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 300, 300, R.drawable.pre_layout9_1));
        // 2
        frames.add(new BeautyFrame(300, 0, 150, 150, R.drawable.pre_layout9_2));
        // 3
        frames.add(new BeautyFrame(300, 150, 150, 150, R.drawable.pre_layout9_3));
        // 4
        frames.add(new BeautyFrame(300, 300, 150, 150, R.drawable.pre_layout9_4));
        // 5
        frames.add(new BeautyFrame(150, 300, 150, 150, R.drawable.pre_layout9_5));
        // 6
        frames.add(new BeautyFrame(0, 300, 150, 150, R.drawable.pre_layout9_6));
        defaultList.add(new BeautyLayoutDefinition(7, frames, null, "2131165433", 450, 450, 6));

        //9
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 225, 150, R.drawable.pre_layout10_1));
        // 2
        frames.add(new BeautyFrame(0, 150, 225, 150, R.drawable.pre_layout10_2));
        // 3
        frames.add(new BeautyFrame(0, 300, 225, 150, R.drawable.pre_layout10_3));
        // 4
        frames.add(new BeautyFrame(0, 450, 225, 150, R.drawable.pre_layout10_4));
        // 5
        frames.add(new BeautyFrame(225, 0, 225, 300, R.drawable.pre_layout10_5));
        // 6
        frames.add(new BeautyFrame(225, 300, 225, 300, R.drawable.pre_layout10_6));
        // The six frames tile a 450x600 canvas: a left column of four 225x150 cells and a right
        // column of two 225x300 cells.
        defaultList.add(new BeautyLayoutDefinition(8, frames, null, "2131165423", 450, 600, 6));

        //10
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 300, 150, R.drawable.pre_layout11_1));
        // 2
        frames.add(new BeautyFrame(300, 0, 150, 300, R.drawable.pre_layout11_2));
        // 3
        frames.add(new BeautyFrame(150, 300, 300, 150, R.drawable.pre_layout11_3));
        // 4
        frames.add(new BeautyFrame(0, 150, 150, 300, R.drawable.pre_layout11_4));
        // 5
        frames.add(new BeautyFrame(150, 150, 150, 150, R.drawable.pre_layout11_5));
        defaultList.add(new BeautyLayoutDefinition(9, frames, null, "2131165424", 450, 450, 5));

        //11
        frames = new ArrayList<>();
        // 1
        frames.add(new BeautyFrame(0, 0, 150, 150, R.drawable.pre_layout12_1));
        // 2
        frames.add(new BeautyFrame(150, 0, 150, 150, R.drawable.pre_layout12_2));
        // 3
        frames.add(new BeautyFrame(300, 0, 150, 450, R.drawable.pre_layout12_3));
        // 4
        frames.add(new BeautyFrame(0, 150, 300, 300, R.drawable.pre_layout12_4));
        defaultList.add(new BeautyLayoutDefinition(10, frames, null, "2131165425", 450, 450, 4));

        // The category holds the same list object filled above, so it contains all eleven layouts.
        categoryList.add(new BeautyLayoutDefinitionCategory("Grid", defaultList));
  
    }
  
}
