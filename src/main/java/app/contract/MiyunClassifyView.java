/*
 * Declares create, query, modify and delete for named classifies identified by a long id, plus a
 * capacity query, a name check and teardown via destory.
 */
package app.contract;

public interface MiyunClassifyView {
    void queryMiyunClassify();

    void queryMiyunCapacity();

    void initEmptyClassify();

    void checkNameValidity(String name);

    void createMiyunClassify(String name);

    void deleteMiyunClassify(long classifyId);

    void modifyMiyunClassify(String name, long classifyId);

    void destory();

}
