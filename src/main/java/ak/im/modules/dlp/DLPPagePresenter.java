package ak.im.modules.dlp;

/**
 * Presenter contract: load data, save the selection, report show mode and whether finishing is
 * allowed.
 */
public interface DLPPagePresenter {

    void prepareData();

    void saveSelectedResult();

    boolean isShowMode();

    boolean canActivityFinish();
}
