package ak.im.ui.activity

/**
 * A host that keeps its IBaseActivity in a property; fragments cast their activity to this.
 */
interface HasIBaseActivity {
    val iBaseActivity: IBaseActivity
}
