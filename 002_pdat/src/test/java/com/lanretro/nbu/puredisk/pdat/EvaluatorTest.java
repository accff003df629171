/*
 * Launches Evaluator's main with the pdevalcli stub's path and a progress file path, and drives
 * its frame through AssertJ Swing fixtures. Most user steps run on the event thread through onEdt,
 * followed by waitForIdle, rather than as robot clicks. Dialogs such as the file chooser and
 * option panes are closed and then awaited with waitClosed, so later lookups do not find their
 * components. Tests use the sample result folder or a temporary copy, then check tables, dialogs
 * and the files exports write, polling each file with read until it is non-empty.
 */
package com.lanretro.nbu.puredisk.pdat;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.assertj.swing.timing.Timeout.timeout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.assertj.swing.launcher.ApplicationLauncher;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the Evaluator window, started by its main, against the pdevalcli stand-in and its
 * sample result folder (needs a display: Xvfb in CI).
 */
public class EvaluatorTest {

    /**
     * Made absolute, so the stub path passed to main and the folders given to the chooser are
     * absolute.
     */
    private static final File STUB = new File("../stubs/pdevalcli").getAbsoluteFile();
    private static final File SAMPLE = new File(STUB, "sample-results");
    /**
     * A fixed path given to main as its second argument; the calculate test expects it to hold
     * "100\n" afterwards.
     */
    private static final String PROGRESS = "/tmp/pdat.progress";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Robot robot;
    private FrameFixture window;

    @Before
    public void start() {
        // A new AWT hierarchy makes the robot ignore windows that existed before this test.
        robot = BasicRobot.robotWithNewAwtHierarchy();
        ApplicationLauncher.application(Evaluator.class)
                .withArgs(new File(STUB, "pdevalcli").getPath(), PROGRESS).start();
        // Waits up to 20 seconds for the Evaluator frame to appear.
        window = WindowFinder.findFrame(Evaluator.class).withTimeout(20000).using(robot);
        robot.waitForIdle();
    }

    @After
    public void stop() {
        robot.cleanUp();
    }

    /**
     * Runs a user's step on the event thread, as the click would, then waits for it: under Xvfb a
     * robot click on a window that has just shown or come back to the front can be lost.
     */
    private void onEdt(Runnable step) {
        // waitForIdle returns once the event queue has drained, so the step and what it triggered
        // have run.
        SwingUtilities.invokeLater(step);
        robot.waitForIdle();
    }

    private void press(AbstractButton button) {
        onEdt(button::doClick);
    }

    private void press(String text) {
        press(window.button(withText(text)).target());
    }

    /** A mouse event of the given id at the point, as the label and list listeners receive it. */
    private void mouse(final JComponent target, final int id, final Point at) {
        // Modifiers 0, click count 1, no popup trigger, button 1. The event is dispatched straight
        // to the target, so its listeners get it without the robot.
        onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0,
                at.x, at.y, 1, false, MouseEvent.BUTTON1)));
    }

    private void chooseFolder(File dir) {
        press("Choose Result Directory Path");
        // The chooser may take up to 30 seconds to appear after the press.
        JFileChooserFixture chooser = window.fileChooser(timeout(30000));
        chooser.selectFile(dir);
        approve(chooser);
    }

    private void saveAs(final File file) {
        final JFileChooserFixture chooser = window.fileChooser(timeout(30000));
        // The file is set on the event thread instead of typing its name into the chooser.
        onEdt(() -> chooser.target().setSelectedFile(file));
        approve(chooser);
    }

    /** Approves on the event thread, as the approve button does. */
    private static void approve(JFileChooserFixture chooser) {
        // The chooser's window is taken before approval, so waitClosed has it to poll.
        Window dialog = SwingUtilities.getWindowAncestor(chooser.target());
        SwingUtilities.invokeLater(chooser.target()::approveSelection);
        waitClosed(dialog);
    }

    /** Presses the option pane's OK and waits until its dialog is gone. */
    private void ok(JOptionPaneFixture pane) {
        Window dialog = SwingUtilities.getWindowAncestor(pane.target());
        press(pane.okButton().target());
        waitClosed(dialog);
    }

    /** The next step starts once the dialog is gone: until then its components are found too. */
    private static void waitClosed(final Window dialog) {
        // Polls until the dialog is no longer showing, failing after 20 seconds.
        Pause.pause(new Condition("closed: " + dialog.getName()) {
            public boolean test() {
                return !dialog.isShowing();
            }
        }, timeout(20000));
    }

    /** Selects the Global Dedup tab: once the step has run, its components show. */
    private void globalTab() {
        final JTabbedPane pane = window.tabbedPane().target();
        // The tab index is looked up by title, so tab order does not matter.
        onEdt(() -> pane.setSelectedIndex(pane.indexOfTab("Global Dedup")));
    }

    /** Selects the host in the single-host list, which loads its statistics. */
    private JTableFixture host(String host) {
        final JList<?> list = window.list().target();
        // The true flag scrolls the list so the host is visible.
        onEdt(() -> list.setSelectedValue(host, true));
        return window.table();
    }

    /** Checks the global list's item, as a mouse press on it does. */
    private void check(int index) {
        JList<?> list = window.list().target();
        Rectangle cell = list.getCellBounds(index, index);
        // The press lands 5 px right of the cell's left edge at its vertical centre; for example,
        // a cell at y 36 with height 18 gives y 45.
        mouse(list, MouseEvent.MOUSE_PRESSED, new Point(cell.x + 5, cell.y + cell.height / 2));
    }

    /** Chooses the sample folder, selects the host, sorts its statistics by scan id, descending, and selects the first row. */
    private JTableFixture statisticsSortedDown(String host) {
        chooseFolder(SAMPLE);
        final JTable table = host(host).target();
        // The first toggle sorts column 0 ascending and the second sorts it descending, so for
        // gamma row 0 is scan 3, dated 2026-12-03.
        onEdt(() -> table.getRowSorter().toggleSortOrder(0));
        onEdt(() -> table.getRowSorter().toggleSortOrder(0));
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        return window.table();
    }

    /** A copy of the sample folder, which a test may change. */
    private File sampleCopy() throws Exception {
        // Copies two levels only: each host folder and the files directly inside it.
        File copy = tmp.newFolder("results");
        for (File host : SAMPLE.listFiles()) {
            File dir = new File(copy, host.getName());
            dir.mkdir();
            for (File scan : host.listFiles()) {
                Files.copy(scan.toPath(), new File(dir, scan.getName()).toPath());
            }
        }
        return copy;
    }

    /** Notes each repaint of a shown component asked for off the event thread. */
    private static class OffEdtRepaints extends RepaintManager {
        /**
         * A copy-on-write list, because addDirtyRegion is called from whatever thread asks for the
         * repaint.
         */
        final List<String> found = new CopyOnWriteArrayList<>();

        @Override
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
            // Only components that are showing and repainted off the event thread are noted.
            if (!SwingUtilities.isEventDispatchThread() && c.isShowing()) {
                found.add(c.getClass().getName() + " in " + Thread.currentThread().getName());
            }
            // Still forwards the region, so painting goes on as usual while the manager is
            // installed.
            super.addDirtyRegion(c, x, y, w, h);
        }
    }

    /** The file's text, once the window (or the CLI it runs) has written it. */
    private static String read(final File f) throws Exception {
        Pause.pause(new Condition("written: " + f) {
            public boolean test() {
                // The file counts as written once it is non-empty; this waits up to 20 seconds.
                return f.length() > 0;
            }
        }, timeout(20000));
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void choosingTheResultFolderListsItsHosts() {
        chooseFolder(SAMPLE);

        assertThat(window.textBox().text()).isEqualTo(SAMPLE.getPath());
        // Hosts are listed in this order, one per folder of the sample.
        assertThat(window.list().contents()).containsExactly("alpha", "beta", "gamma");
        globalTab();
        // The Global Dedup tab's list holds the same three hosts.
        window.list().requireItemCount(3);
    }

    @Test
    public void selectingAHostShowsItsScanStatistics() {
        chooseFolder(SAMPLE);
        JTableFixture table = host("gamma");
        assertThat(table.target().getColumnName(1)).isEqualTo("Date");
        assertThat(table.target().getColumnName(6)).isEqualTo("Dedup Ratio (%)");
        // The last column is column 4 divided by column 2, times 100; for scan 2, 65536 / 1311744
        // × 100 ≈ 5.00.
        assertThat(table.contents()).isDeepEqualTo(new String[][] {
                {"1", "2026-12-01", "1278976", "6", "1147904", "131072", "89.75"},
                {"2", "2026-12-02", "1311744", "7", "65536", "1246208", "5.00"},
                {"3", "2026-12-03", "1311744", "7", "65536", "1246208", "5.00"}});
    }

    @Test
    public void aHostWhoseStatisticsFailShowsTheErrorAndAnEmptyTable() throws Exception {
        File results = sampleCopy();
        chooseFolder(results);
        // gamma is loaded first so the table has rows before beta's failure.
        host("gamma").requireRowCount(3);
        File beta = new File(results, "beta");
        for (File scan : beta.listFiles()) {
            scan.delete();
        }
        // With beta's folder gone, the CLI reports an unknown host when beta is selected.
        beta.delete();

        final JTable table = host("beta").target();
        JOptionPaneFixture pane = window.optionPane(timeout(20000));
        pane.requireTitle("Error Message");
        // The dialog shows the CLI's error text, including its trailing newline.
        assertThat(pane.target().getMessage().toString()).isEqualTo("pdevalcli: unknown host: beta\n");
        ok(pane);
        robot.waitForIdle();
        // Read on the event thread; a zero sum means the model has no columns and the view has no
        // columns and no rows.
        assertThat(GuiActionRunner.execute(() -> table.getModel().getColumnCount() + table.getColumnCount()
                + table.getRowCount())).isZero();
    }

    @Test
    public void showPropertiesShowsThePropertiesOfTheSelectedScanAfterSorting() {
        statisticsSortedDown("gamma");
        press("Show Properties");

        JOptionPaneFixture pane = window.optionPane(timeout(20000));
        pane.requireTitle("Properties");
        // These are the properties of scan 3, the first row after the descending sort.
        assertThat(pane.table().contents()).isDeepEqualTo(new String[][] {
                {"date", "2026-12-03"}, {"policy", "Daily-gamma"},
                {"client", "gamma"}});
        ok(pane);
    }

    @Test
    public void exportStatisticsWritesTheHostCsv() throws Exception {
        chooseFolder(SAMPLE);
        final JTable table = host("beta").target();
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        press("Export Statistics");
        // No extension is given; the window writes beta-stats.csv.
        saveAs(new File(tmp.getRoot(), "beta-stats"));

        String[] lines = read(new File(tmp.getRoot(), "beta-stats.csv")).split("\n");
        // A header plus one line per scan of beta (two scans).
        assertThat(lines).hasSize(3);
        assertThat(lines[0]).startsWith("Scan ID,Host,Type,").endsWith(",Dedup Ratio (%)");
        assertThat(lines[2]).startsWith("2,beta,Daily,");
    }

    @Test
    public void exportDetailReportWritesTheSelectedScanFilteredByRatio() throws Exception {
        statisticsSortedDown("gamma");
        press("Export Detail Report");
        DialogFixture filter = window.dialog();
        assertThat(filter.target().getTitle()).isEqualTo("Choose Dedup ratio");
        final JSlider slider = filter.slider().target();
        // With the slider at 20, the report lists the two files whose ratios, 25.00 and 100.00,
        // are both above 20.
        onEdt(() -> slider.setValue(20));
        press(filter.button(withText("Confirm")).target());
        // The filter dialog must be gone before the save chooser is looked up.
        waitClosed(filter.target());
        File out = new File(tmp.getRoot(), "detail.csv");
        saveAs(out);
        // The export button is enabled again once the export has finished.
        window.button(withText("Export Detail Report")).requireEnabled(timeout(20000));

        assertThat(read(out)).isEqualTo("File,Chunks,Scanned Bytes,Unique Bytes,Dedup Ratio (%)\n"
                + "/home/gamma/report.doc,4,131072,32768,25.00\n"
                + "/var/log/day2.log,2,32768,32768,100.00\n");
        assertThat(window.progressBar().target().getValue()).isEqualTo(100);
    }

    @Test
    public void calculateMergesTheCheckedHostsAndExportWritesTheResult() throws Exception {
        chooseFolder(SAMPLE);
        globalTab();
        check(0);
        // Checks items 0 and 2, alpha and gamma, which gives the Hosts count of 2.
        check(2);
        press("Calculate");
        // Calculate becomes enabled again once the result is in.
        window.button(withText("Calculate")).requireEnabled(timeout(20000));

        // Each ratio is column 5 over column 4, times 100; for Global, 1836032 / 7411712 × 100 ≈
        // 24.77. The Global scanned and unique bytes are the sums of Initial and Daily.
        assertThat(window.table().contents()).isDeepEqualTo(new String[][] {
                {"Global", "2", "6", "15", "7411712", "1836032", "24.77"},
                {"Initial", "2", "2", "11", "2426880", "1573888", "64.85"},
                {"Daily", "2", "4", "15", "4984832", "262144", "5.26"}});
        assertThat(read(new File(PROGRESS))).isEqualTo("100\n");

        press("Export");
        saveAs(new File(tmp.getRoot(), "global"));
        String[] lines = read(new File(tmp.getRoot(), "global.csv")).split("\n");
        // A header plus the three result rows.
        assertThat(lines).hasSize(4);
        assertThat(lines[0]).isEqualTo("Type,Hosts,Scans,Files,Scanned Bytes,Unique Bytes,Dedup Ratio (%)");
        assertThat(lines[1]).isEqualTo("Global,2,6,15,7411712,1836032,24.77");
    }

    @Test
    public void calculateShowsItsResultFromTheEventThread() {
        chooseFolder(SAMPLE);
        globalTab();
        check(0);
        check(2);
        OffEdtRepaints repaints = new OffEdtRepaints();
        RepaintManager before = RepaintManager.currentManager(window.target());
        // Installed for the whole process during Calculate; restored in finally so a failure does
        // not leave it in place for other tests.
        RepaintManager.setCurrentManager(repaints);
        try {
            press("Calculate");
            window.button(withText("Calculate")).requireEnabled(timeout(20000));
            window.table().requireRowCount(3);
        } finally {
            RepaintManager.setCurrentManager(before);
        }
        // Any repaint of a shown component asked for from another thread fails the test.
        assertThat(repaints.found).isEmpty();
    }

    @Test
    public void explanationAndAboutDialogsOpenFromTheirLabels() {
        globalTab();
        mouse(window.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
            protected boolean isMatching(JLabel l) {
                // The explanation label is found by its text containing "Calculate Result".
                return l.getText() != null && l.getText().contains("Calculate Result");
            }
        }).target(), MouseEvent.MOUSE_CLICKED, new Point(5, 5));
        ok(window.optionPane(timeout(20000)).requireTitle("Explanation"));

        mouse(window.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
            protected boolean isMatching(JLabel l) {
                // The about label is found as the label that has an icon.
                return l.getIcon() != null;
            }
        }).target(), MouseEvent.MOUSE_CLICKED, new Point(5, 5));
        ok(window.optionPane(timeout(20000)).requireTitle("Information"));
    }

    @Test
    public void aCliErrorIsShownInTheErrorDialog() {
        // The fresh temporary root holds no host folders, so the CLI reports none.
        chooseFolder(tmp.getRoot());

        JOptionPaneFixture pane = window.optionPane(timeout(20000));
        pane.requireTitle("Error Message");
        assertThat(pane.target().getMessage().toString())
                .isEqualTo("pdevalcli: no hosts found in " + tmp.getRoot().getPath() + "\n");
        ok(pane);
        // After the error, the host list stays empty.
        window.list().requireItemCount(0);
    }
}
