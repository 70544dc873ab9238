/*
 * Drives a selectable list page for one of three settings (device types, areas or level), chosen
 * by the view's page type string. prepareData fills the list from DLPManager, turns the names
 * already stored in the config extra info into row indices, and asks the view to build a multi- or
 * single-select list. saveSelectedResult later turns the view's selected indices back into names
 * and writes them into the config's dlpInfo. Both methods rebuild the lists from DLPManager in the
 * same order, so the indices they exchange line up only while those lists stay unchanged.
 */
package ak.im.modules.dlp

import app.im.StringResourceIds
import ak.im.module.CurrentDLPExtraInfo
import im.sdk.manager.AppConfigManager
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import im.utils.Log
import im.utils.ResourceUtils

import android.content.Context

class DLPRadioPresenterImpl(private val mView: SelectablePageView) : DLPPagePresenter {
    /**
     * Captured once at construction. saveSelectedResult writes into this object, whereas
     * prepareData reads dlpManager.mDLPConfigExtraInfo afresh on each call.
     */
    private val configExtraInfo: CurrentDLPExtraInfo?
    private val dlpManager: DLPManager = DLPManager.getInstance()
    /**
     * Lazy, so the view's context is only read the first time a title string is needed.
     */
    private val context: Context by lazy { mView.context }
    /**
     * Holds the display texts shown as rows. It is assigned only in the three known branches of
     * prepareData.
     */
    private lateinit var dataRadioList: List<String?>

    init {
        configExtraInfo = dlpManager.mDLPConfigExtraInfo
        canActivityFinish()
    }

    // Multi-select pages can only be left once at least one item is selected.
    override fun canActivityFinish(): Boolean {
        return when (mView.selectablePageType) {
            "dlp_device_type_set", "dlp_area_set" -> mView.multiResult.isNotEmpty()
            else -> true
        }
    }

    override fun isShowMode(): Boolean = DLPManager.getInstance().mCurrentMode == DLPModeEnum.VIEW_MODE

    override fun prepareData() {
        val selectedDeviceTypeList: MutableList<String?>
        val selectedAreaNameList: MutableList<String?>
        val selectedLevelType: List<String>
        val selectedResult: MutableList<Int>

        when (mView.selectablePageType) {
            "dlp_device_type_set" -> {
                mView.setTitleText(ResourceUtils.getString(context, StringResourceIds.security_client))
                // Display names become the rows. The internal names on the next line sit at the
                // same indices and are used to find the stored selection: with devices pc and
                // phone and stored ["phone"], the selected index is 1.
                dataRadioList = DLPManager.getDlpDevicesList().map { it.deviceDisplayName }
                selectedDeviceTypeList = DLPManager.getDlpDevicesList().map { it.deviceName }.toMutableList()
                val selectedDeviceDisplays = dlpManager.mDLPConfigExtraInfo?.dlpInfo?.devicesNameList
                if (selectedDeviceDisplays != null) {
                    val selectedDeviceInfo = DLPManager.getDlpDevicesList().filter { data -> selectedDeviceDisplays.contains(data.deviceName) }
                    selectedResult = selectedDeviceInfo.map { data -> selectedDeviceTypeList.indexOf(data.deviceName) } as MutableList<Int>
                    mView.initRadioRV(BaseSelectableAdapterAbs.SelectMode.MULTI_SELECT, dataRadioList, selectedResult)
                } else {
                    // With no stored selection, initRadioRV is not called, so the list is not
                    // built.
                    Log.e("DLPRadioPresenterImpl", "selectedDeviceTypeList is null, mDLPConfigExtraInfo is null =  " + (dlpManager.mDLPConfigExtraInfo == null))
                }
            }

            "dlp_area_set" -> {
                mView.setTitleText(ResourceUtils.getString(context, StringResourceIds.security_area))
                dataRadioList = DLPManager.getServerAreaList().map { it.displayName }
                selectedAreaNameList = DLPManager.getServerAreaList().map { it.areaName }.toMutableList()

                val selectedAreaName = dlpManager.mDLPConfigExtraInfo?.dlpInfo?.areaNameList
                if (selectedAreaName != null) {
                    val selectedAreaDisplays = DLPManager.getServerAreaList().filter { data -> selectedAreaName.contains(data.areaName) }
                    selectedResult = selectedAreaDisplays.map { data -> selectedAreaNameList.indexOf(data.areaName) } as MutableList<Int>
                    mView.initRadioRV(BaseSelectableAdapterAbs.SelectMode.MULTI_SELECT, dataRadioList, selectedResult)
                } else {
                    Log.e("DLPRadioPresenterImpl", "selectedAreaNameList is null, mDLPConfigExtraInfo is null =  " + (dlpManager.mDLPConfigExtraInfo == null))
                }
            }

            "dlp_level_set" -> {
                mView.setTitleText(ResourceUtils.getString(context, StringResourceIds.security_level))
                val userLevelName = AppConfigManager.getInstance().getUserDLPLevel()
                // Only levels for which compareDLPLevel(userLevelName, level) holds are offered.
                // The next lines reuse the same filter so that display texts and level names share
                // indices.
                val dataList = DLPManager.getDlpLevelList().filter { data -> DLPManager.compareDLPLevel(userLevelName, data.levelName) }
                dataRadioList = dataList.map { it.levelDisplayName }
                selectedLevelType = DLPManager.getDlpLevelList().filter { data -> DLPManager.compareDLPLevel(userLevelName, data.levelName) }.map { it.levelName }
                val selectedLevelDisplay = dlpManager.mDLPConfigExtraInfo?.dlpInfo?.levelName
                if (selectedLevelDisplay != null) {
                    val selectedLevel = DLPManager.getDlpLevelList().filter { data -> data.levelName == selectedLevelDisplay }
                    // Yields one index per entry in the full level list matching the stored name.
                    // If the stored level is not among the offered ones, indexOf returns -1.
                    selectedResult = selectedLevel.map { data -> selectedLevelType.indexOf(selectedLevelDisplay) } as MutableList<Int>
                    mView.initRadioRV(BaseSelectableAdapterAbs.SelectMode.SINGLE_SELECT, dataRadioList, selectedResult)
                } else {
                    Log.e("DLPRadioPresenterImpl", "selectedLevelType is null, mDLPConfigExtraInfo is null =  " + (dlpManager.mDLPConfigExtraInfo == null))
                }
            }

            else -> Log.e("DLPRadioPresenterImpl", "radio page type not exits")
        }
    }

    override fun saveSelectedResult() {
        if (configExtraInfo != null) {
            val dlpInfo = configExtraInfo.dlpInfo
            // In view mode the page is read-only, so nothing is written back.
            if (isShowMode()) {
                return
            }
            when (mView.selectablePageType) {
                "dlp_device_type_set" -> {
                    // Keeps the devices whose positions appear in multiResult, in list order, and
                    // stores their internal names. For example, {0, 2} over pc, phone and pad
                    // gives [pc, pad].
                    dlpInfo.devicesNameList = DLPManager.getDlpDevicesList().filterIndexed { index, _ -> mView.multiResult.contains(index) }.map { it.deviceName }
                }
                "dlp_area_set" -> {
                    dlpInfo.areaNameList = DLPManager.getServerAreaList().filterIndexed { index, _ -> mView.multiResult.contains(index) }.map { it.areaName }
                }
                "dlp_level_set" -> {
                    val userLevelName = AppConfigManager.getInstance().getUserDLPLevel()
                    val dataList = DLPManager.getDlpLevelList().filter { data -> DLPManager.compareDLPLevel(userLevelName, data.levelName) }
                    // Reapplies the filter from prepareData so that singleResult indexes the
                    // offered subset. An index outside that subset throws
                    // IndexOutOfBoundsException.
                    dlpInfo.levelName = dataList[mView.singleResult].levelName
                }
                else -> Log.e("DLPRadioPresenterImpl", "radio page type not exits")
            }
        }
    }

    companion object
}
