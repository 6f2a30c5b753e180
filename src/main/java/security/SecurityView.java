package security;

import com.valritix.mbcphone.structures.CryptoKeyInfo;

import java.util.List;

/**
 * View of the security settings screen.
 */
public interface SecurityView
{
    /**
     * 重置是否显示选择签名工具
     *
     * @param isVisible 【true】显示【false】隐藏
     */
    public void setSignToolButtonVisible(boolean isVisible);


    /**
     * 设置是否显示默认签名布局
     *
     * @param isVisible 【true】显示【false】隐藏
     */
    public void setDefaultSignVisible(boolean isVisible);

    /**
     * 设置是否显示快速登录
     *
     * @param isVisible 【true】显示【false】隐藏
     */
    public void setFingerprintVisible(boolean isVisible);

    /**
     * 设置显示最后登录消息开关
     *
     * @param isChecked 【true】开启【false】关闭
     */
    public void setLastAuthChecked(boolean isChecked);

    /**
     * 显示证书密钥以供选择
     */
    public void showCryptoKeys(List<CryptoKeyInfo> keys);

    /**
     * 显示关闭快速登录的确认对话框
     */
    public void showFingerprintOffDialog(String title);

    /**
     * 设置快速登录开关
     *
     * @param checked 【true】开启【false】关闭
     */
    public void setFingerprintChecked(boolean checked);

    /**
     * 设置选择签名工具展示名称
     *
     * @param signToolName 名称
     */
    public void setSignToolName(String signToolName);

    /**
     * 显示错误信息
     *
     * @param errorText 错误信息
     */
    public void showError(String errorText);

    /**
     * 设置进度条显示
     *
     * @param isLoading 【true】显示【false】隐藏
     */
    public void setLoading(boolean isLoading);

    /**
     * Открыть страницу создания нового PIN-Кода
     */
    public void openSetPinCode();
}
