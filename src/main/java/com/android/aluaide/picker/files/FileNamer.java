/*
 * Starting content of new files, by extension: a Lua script, a Lua layout table or a JSON file.
 */
package com.android.aluaide.picker.files;

public class FileNamer {
    public boolean hasTemplate(String extension) {
        return extension.equals("lua") || extension.equals("aly") || extension.equals("json");
    }

    /** The template for a file of the name; the name without extension fills it in. */
    public String getTemplateContent(String name, String extension) {
        String base = name.endsWith("." + extension) ? name.substring(0, name.length() - extension.length() - 1) : name;
        switch (extension) {
            case "lua":
                return "require \"import\"\nimport \"android.widget.*\"\n\n-- " + base + "\n";
            case "aly":
                return "{\n  LinearLayout,\n  layout_width=\"fill\",\n  layout_height=\"fill\",\n  orientation=\"vertical\",\n}\n";
            default:
                return "{}\n";
        }
    }
}
