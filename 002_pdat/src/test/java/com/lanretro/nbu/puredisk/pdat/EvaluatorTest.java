package com.lanretro.nbu.puredisk.pdat;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.assertj.swing.timing.Timeout.timeout;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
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

    private static final File STUB = new File("../stubs/pdevalcli").getAbsoluteFile();
    private static final File SAMPLE = new File(STUB, "sample-results");
    private static final String PROGRESS = "/tmp/pdat.progress";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Robot robot;
    private FrameFixture window;

    @Before
    public void start() {
        robot = BasicRobot.robotWithNewAwtHierarchy();
        ApplicationLauncher.application(Evaluator.class)
                .withArgs(new File(STUB, "pdevalcli").getPath(), PROGRESS).start();
        window = WindowFinder.findFrame(Evaluator.class).withTimeout(20000).using(robot);
        robot.waitForIdle();
    }

    @After
    public void stop() {
        robot.cleanUp();
    }

    private void chooseFolder(File dir) {
        // pressed on the event thread: a robot click right after the frame shows can be lost
        SwingUtilities.invokeLater(window.button(withText("Choose Result Directory Path")).target()::doClick);
        JFileChooserFixture chooser = window.fileChooser(timeout(30000));
        chooser.selectFile(dir);
        approve(chooser);
    }

    private void saveAs(final File file) {
        final JFileChooserFixture chooser = window.fileChooser(timeout(30000));
        Window dialog = SwingUtilities.getWindowAncestor(chooser.target());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.target().setSelectedFile(file);
                chooser.target().approveSelection();
            }
        });
        waitClosed(dialog);
    }

    /** Approves on the event thread, as the approve button does: a robot click on a new dialog can be lost. */
    private static void approve(JFileChooserFixture chooser) {
        Window dialog = SwingUtilities.getWindowAncestor(chooser.target());
        SwingUtilities.invokeLater(chooser.target()::approveSelection);
        waitClosed(dialog);
    }

    /** The next step starts once the dialog is gone: until then its components are found too. */
    private static void waitClosed(final Window dialog) {
        Pause.pause(new Condition("closed: " + dialog.getName()) {
            public boolean test() {
                return !dialog.isShowing();
            }
        }, timeout(20000));
    }

    /** Chooses the sample folder, selects the host and sorts its statistics by scan id, descending. */
    private JTableFixture statisticsSortedDown(String host) {
        chooseFolder(SAMPLE);
        window.list().selectItem(host);
        JTableFixture table = window.table();
        table.tableHeader().clickColumn(0);
        table.tableHeader().clickColumn(0);
        return table;
    }

    /** The file's text, once the window (or the CLI it runs) has written it. */
    private static String read(final File f) throws Exception {
        Pause.pause(new Condition("written: " + f) {
            public boolean test() {
                return f.length() > 0;
            }
        }, timeout(20000));
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void choosingTheResultFolderListsItsHosts() {
        chooseFolder(SAMPLE);

        assertThat(window.textBox().text()).isEqualTo(SAMPLE.getPath());
        assertThat(window.list().contents()).containsExactly("alpha", "beta", "gamma");
        window.tabbedPane().selectTab("Global Dedup");
        window.list().requireItemCount(3);
    }

    @Test
    public void selectingAHostShowsItsScanStatistics() {
        chooseFolder(SAMPLE);
        window.list().selectItem("gamma");

        JTableFixture table = window.table();
        assertThat(table.target().getColumnName(1)).isEqualTo("Date");
        assertThat(table.target().getColumnName(6)).isEqualTo("Dedup Ratio (%)");
        assertThat(table.contents()).isDeepEqualTo(new String[][] {
                {"1", "2026-12-01", "1278976", "6", "1147904", "131072", "89.75"},
                {"2", "2026-12-02", "1311744", "7", "65536", "1246208", "5.00"},
                {"3", "2026-12-03", "1311744", "7", "65536", "1246208", "5.00"}});
    }

    @Test
    public void showPropertiesShowsThePropertiesOfTheSelectedScanAfterSorting() {
        statisticsSortedDown("gamma").selectRows(0);
        window.button(withText("Show Properties")).click();

        JOptionPaneFixture pane = window.optionPane(timeout(20000));
        pane.requireTitle("Properties");
        assertThat(pane.table().contents()).isDeepEqualTo(new String[][] {
                {"date", "2026-12-03"}, {"policy", "Daily-gamma"},
                {"client", "gamma"}});
        pane.okButton().click();
    }

    @Test
    public void exportStatisticsWritesTheHostCsv() throws Exception {
        chooseFolder(SAMPLE);
        window.list().selectItem("beta");
        window.table().selectRows(0);
        window.button(withText("Export Statistics")).click();
        saveAs(new File(tmp.getRoot(), "beta-stats"));

        String[] lines = read(new File(tmp.getRoot(), "beta-stats.csv")).split("\n");
        assertThat(lines).hasSize(3);
        assertThat(lines[0]).startsWith("Scan ID,Host,Type,").endsWith(",Dedup Ratio (%)");
        assertThat(lines[2]).startsWith("2,beta,Daily,");
    }

    @Test
    public void exportDetailReportWritesTheSelectedScanFilteredByRatio() throws Exception {
        statisticsSortedDown("gamma").selectRows(0);
        window.button(withText("Export Detail Report")).click();
        DialogFixture filter = window.dialog();
        assertThat(filter.target().getTitle()).isEqualTo("Choose Dedup ratio");
        filter.slider().slideTo(20);
        filter.button(withText("Confirm")).click();
        waitClosed(filter.target());
        File out = new File(tmp.getRoot(), "detail.csv");
        saveAs(out);
        window.button(withText("Export Detail Report")).requireEnabled(timeout(20000));

        assertThat(read(out)).isEqualTo("File,Chunks,Scanned Bytes,Unique Bytes,Dedup Ratio (%)\n"
                + "/home/gamma/report.doc,4,131072,32768,25.00\n"
                + "/var/log/day2.log,2,32768,32768,100.00\n");
        assertThat(window.progressBar().target().getValue()).isEqualTo(100);
    }

    @Test
    public void calculateMergesTheCheckedHostsAndExportWritesTheResult() throws Exception {
        chooseFolder(SAMPLE);
        window.tabbedPane().selectTab("Global Dedup");
        window.list().clickItem(0);
        window.list().clickItem(2);
        window.button(withText("Calculate")).click();
        window.button(withText("Calculate")).requireEnabled(timeout(20000));

        assertThat(window.table().contents()).isDeepEqualTo(new String[][] {
                {"Global", "2", "6", "15", "7411712", "1836032", "24.77"},
                {"Initial", "2", "2", "11", "2426880", "1573888", "64.85"},
                {"Daily", "2", "4", "15", "4984832", "262144", "5.26"}});
        assertThat(read(new File(PROGRESS))).isEqualTo("100\n");

        window.button(withText("Export")).click();
        saveAs(new File(tmp.getRoot(), "global"));
        String[] lines = read(new File(tmp.getRoot(), "global.csv")).split("\n");
        assertThat(lines).hasSize(4);
        assertThat(lines[0]).isEqualTo("Type,Hosts,Scans,Files,Scanned Bytes,Unique Bytes,Dedup Ratio (%)");
        assertThat(lines[1]).isEqualTo("Global,2,6,15,7411712,1836032,24.77");
    }

    @Test
    public void explanationAndAboutDialogsOpenFromTheirLabels() {
        window.tabbedPane().selectTab("Global Dedup");
        window.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
            protected boolean isMatching(JLabel l) {
                return l.getText() != null && l.getText().contains("Calculate Result");
            }
        }).click();
        JOptionPaneFixture explanation = window.optionPane();
        Window dialog = SwingUtilities.getWindowAncestor(explanation.target());
        explanation.requireTitle("Explanation").okButton().click();
        waitClosed(dialog);

        window.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
            protected boolean isMatching(JLabel l) {
                return l.getIcon() != null;
            }
        }).click();
        window.optionPane().requireTitle("Information").okButton().click();
    }

    @Test
    public void aCliErrorIsShownInTheErrorDialog() {
        chooseFolder(tmp.getRoot());

        JOptionPaneFixture pane = window.optionPane(timeout(20000));
        pane.requireTitle("Error Message");
        assertThat(pane.target().getMessage().toString())
                .isEqualTo("pdevalcli: no hosts found in " + tmp.getRoot().getPath() + "\n");
        pane.okButton().click();
        window.list().requireItemCount(0);
    }
}
