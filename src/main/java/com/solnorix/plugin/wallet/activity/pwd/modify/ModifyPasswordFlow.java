package com.solnorix.plugin.wallet.activity.pwd.modify;

/**
 * 修改密码流程回调
 *
 */
public interface ModifyPasswordFlow {

    /**
     * 开始修改密码
     */
    void toModifyPassword();

    /**
     * 修改成功后的回调
     */
    void showModifySuccess();
}
