package ak.im.module

/**
 * 部门选择器控件
 */
class DepartmentField(id: String, name: String, type: String) : BaseField(id, name, type) {
}
