package com.android.aluaide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.teldarel.designer.DesignCanvas;
import com.teldarel.designer.DesignState;
import com.teldarel.designer.IconActionSheet;
import com.teldarel.designer.IconBrowserPanel;
import com.teldarel.designer.IconEntry;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The designer kit (com.teldarel.designer) on a plain activity, as a host screen joins it: an
 * IconBrowserPanel under a DesignCanvas. A tapped icon goes on the canvas's DesignState, and its
 * IconActionSheet saves the canvas as a PNG and the icon as an SVG under target/designer-kit/.
 * It searches -Ddesigner.search (default "star") on the local tab, then on the network tab, which
 * asks the server that -Daluaide.server names. Not a *Test class, so `mvn test` skips it; run it
 * with `mvn test -Dtest=DesignerKitExample [-Ddesigner.search=TEXT] [-Daluaide.server=URL]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DesignerKitExample {
    private final File out = new File("target/designer-kit");
    private Activity host;
    private DesignState state;
    private DesignCanvas canvas;
    private String tab;

    @Test
    public void run() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        state = new DesignState();
        canvas = new DesignCanvas(host, state);
        IconBrowserPanel panel = new IconBrowserPanel(host);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(canvas, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        column.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        host.setContentView(column);
        panel.setOnIconClicked(icon -> {
            state.icon = icon;
            canvas.refresh();
            new IconActionSheet(host, icon, new IconActionSheet.Listener() {
                @Override
                public void onSavePng() {
                    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                    canvas.renderToBitmap(state.canvasSize).compress(Bitmap.CompressFormat.PNG, 100, png);
                    write(icon, ".png", png.toByteArray());
                }

                @Override
                public void onSaveSvg() {
                    write(icon, ".svg", icon.toSvgXml().getBytes(StandardCharsets.UTF_8));
                }
            }).show();
        });
        out.mkdirs();
        String query = System.getProperty("designer.search", "star");
        TextView status = TestSupport.all(panel, TextView.class).stream()
                .filter(v -> v.getText().toString().endsWith("个图标")).findFirst().get(); // the status line
        TestSupport.all(panel, EditText.class).get(0).setText(query);
        tab = "local";
        tapFirstIcon(panel, status);
        panel.switchToNet();
        tab = "network";
        TestSupport.waitFor(() -> !status.getText().toString().startsWith("正在"));
        tapFirstIcon(panel, status);
    }

    /** Prints the panel's status line; where it lists icons, taps the first and saves it both ways. */
    private void tapFirstIcon(IconBrowserPanel panel, TextView status) {
        TestSupport.idle();
        System.out.println(tab + " tab: " + status.getText());
        GridView grid = TestSupport.all(panel, GridView.class).stream().filter(View::isShown).findFirst().get();
        if (grid.getCount() == 0) return;
        for (String action : new String[] {"保存到相册（PNG）", "导出矢量文件（SVG）"}) {
            grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
            TestSupport.idle();
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            TestSupport.findText(sheet, action).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the sheet's exit animation, then the save
        }
    }

    private void write(IconEntry icon, String suffix, byte[] bytes) {
        File file = new File(out, tab + "-" + icon.name + suffix);
        try {
            Files.write(file.toPath(), bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("WROTE " + file.getAbsolutePath() + " (" + file.length() + " bytes)");
    }
}
