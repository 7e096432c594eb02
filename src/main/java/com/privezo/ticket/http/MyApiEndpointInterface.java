/*
 * Declares the server's HTTP API for Retrofit; HttpControl.getInstance turns it into the live
 * implementation bound to Constant.HOST with Gson conversion and cookie interceptors. Each method
 * only builds a Call, and nothing is sent until the caller executes or enqueues it. Responses are
 * parsed into BaseResult when only a status comes back, GeneralResult for one value, or ListResult
 * for a list; summary alone returns a bare MoneyVO. Paged queries pass start and limit as Integer
 * query parameters, and Retrofit leaves out any query parameter whose value is null. Paths without
 * a leading slash are resolved under the base URL's path.
 */
package com.privezo.ticket.http;

import com.privezo.ticket.base.model.BaseResult;
import com.privezo.ticket.base.model.GeneralResult;
import com.privezo.ticket.base.model.ListResult;
import com.privezo.ticket.model.AccountLog;
import com.privezo.ticket.model.Address;
import com.privezo.ticket.model.Banner;
import com.privezo.ticket.model.Channel;
import com.privezo.ticket.model.EventVO;
import com.privezo.ticket.model.Goods;
import com.privezo.ticket.model.GoodsVO;
import com.privezo.ticket.model.MoneyLog;
import com.privezo.ticket.model.MoneyVO;
import com.privezo.ticket.model.Notification;
import com.privezo.ticket.model.Rebate;
import com.privezo.ticket.model.Settings;
import com.privezo.ticket.model.SystemPara;
import com.privezo.ticket.model.User;
import com.privezo.ticket.model.Withdraw;
import com.privezo.ticket.model.para.GoodsQueryPara;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 所有业务接口
 */
public interface MyApiEndpointInterface {
    /**
     * 系统参数
     *
     * @param name
     * @return
     */
    @GET("system/{name}")
    public Call<GeneralResult<SystemPara>> getSystemPara(@Path("name") String name);

    /**
     * 查询全部banner
     *
     * @return
     */
    @GET("banner/query")
    public Call<ListResult<Banner>> getBanner();

    /**
     * 用户登录
     *
     * @return
     */
    @POST("user/third/login")
    public Call<GeneralResult<String>> thirdLogin(@Body User user);

    /**
     * 删除图片
     *
     * @param imageId
     * @return
     */
    @GET("banner/pic/delete")
    public Call<BaseResult> delImage(@Query("imageId") String imageId);

    /**
     * 推荐商品
     *
     * @return
     */
    @GET("goods/recommend")
    public Call<ListResult<Goods>> queryRecommGoods();

    /**
     * 用户资金统计变现
     *
     * @return
     */
    @GET("authed/money/summary")
    public Call<MoneyVO> summary();

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("user/my")
    public Call<GeneralResult<User>> getUser();

    /**
     * 编辑用户信息
     *
     * @param user
     * @return
     */
    @POST("user/edit")
    public Call<BaseResult> editUser(@Body User user);

    /**
     * 系统通知
     *
     * @param start
     * @param limit
     * @return
     */
    @GET("notify/query/notified")
    public Call<ListResult<Notification>> queryNotify(@Query("start") Integer start, @Query("limit") Integer limit);

    /**
     * 提现
     *
     * @param withdraw
     * @return
     */
    @POST("withdraw/save")
    public Call<BaseResult> withdraw(@Body Withdraw withdraw);

    /**
     * 提现 和 入场流水
     *
     * @param start
     * @param limit
     * @return
     */
    @GET("user/accountLog")
    public Call<ListResult<AccountLog>> queryAccountLog(@Query("start") Integer start, @Query("limit") Integer limit);

    /**
     * 用户返利记录
     *
     * @param start
     * @param limit
     * @return
     */
    @GET("rebate")
    public Call<ListResult<Rebate>> queryRebateLog(@Query("start") Integer start, @Query("limit") Integer limit);

    /**
     * 余额收益
     *
     * @param start
     * @param limit
     * @return
     */
    @GET("authed/account/log")
    public Call<ListResult<MoneyLog>> queryAccountLog2(@Query("start") Integer start, @Query("limit") Integer limit);

    /**
     * 奖励收益
     *
     * @param start
     * @param limit
     * @return
     */
    @GET("authed/deposit/log")
    public Call<ListResult<MoneyLog>> queryDepositLog(@Query("start") Integer start, @Query("limit") Integer limit);

    /**
     * 商品查询
     *
     * @param queryPara
     * @return
     */
    @POST("goods/query")
    public Call<ListResult<Goods>> queryGoods(@Body GoodsQueryPara queryPara);

    /**
     * 参数版本
     *
     * @return
     */
    @POST("user/touch")
    public Call<ListResult<EventVO>> getInit();

    /**
     * 新增返利申请
     *
     * @param rebate
     * @return
     */
    @POST("rebate/save/new")
    public Call<BaseResult> newRebate(@Body Rebate rebate);

    /**
     * 第一天登录
     *
     * @return
     */
    @GET("authed/user/loginAward")
    public Call<GeneralResult<GoodsVO>> loginAward();

    /**
     * 粘贴板密令
     *
     * @param itemId
     * @return
     */
    @GET("/goods/tkl/{itemId}/")
    public Call<GeneralResult<String>> getTkl(@Path("itemId") String itemId);

    /**
     * 绑定手机号
     *
     * @param tel
     * @param verifyCode
     * @return
     */
    @GET("user/boundTel")
    public Call<BaseResult> boundTel(@Query("tel") String tel, @Query("verifyCode") String verifyCode);

    // 商品详情图片
    @GET("goods/detail/{id}")
    public Call<ListResult<String>> getGoodsPics(@Path("id") String itemId);

    /**
     * 商品详情
     *
     * @param id
     * @return
     */
    @GET("goods/{goodsId}")
    public Call<GeneralResult<GoodsVO>> getGoodsDetail(@Path("goodsId") Long id);

    /**
     * 获取渠道
     *
     * @return
     */
    @GET("channel/query")
    public Call<ListResult<Channel>> queryChannel();

    /**
     * Because this path begins with a slash, Retrofit resolves it from the host root, so any path
     * segment in Constant.HOST is dropped for this call; getTkl behaves the same way. The result
     * is wrapped in GeneralResult with a Settings payload.
     */
    @GET("/system/settings")
    public Call<GeneralResult<Settings>> settings();

    /**
     * Returns only a number from notify/last rather than the notifications themselves; queryNotify
     * fetches the list.
     */
    @GET("notify/last")
    public Call<GeneralResult<Integer>> getLastNotifyId();

    /**
     * Posts the same Rebate body type as newRebate but to rebate/save instead of rebate/save/new,
     * and gets back only a BaseResult status, with no saved object.
     */
    @POST("rebate/save")
    public Call<BaseResult> rebate(@Body Rebate rebate);

    /**
     * 绑定邀请码
     *
     * @param recommend
     * @return
     */
    @GET("user/boundRecommendCode")
    public Call<BaseResult> boundRecommend(@Query("recomCode") String recommend);

    /**
     * 获取收货地址
     *
     * @param userId
     * @return
     */
    @GET("address/getByUserId")
    public Call<GeneralResult<Address>> getAddressByUserId(@Query("userId") Long userId);

    /**
     * 修改地址
     *
     * @param address
     * @return
     */
    @POST("address/save")
    public Call<BaseResult> saveAddress(@Body Address address);

    /**
     * 发送绑定手机号验证码
     *
     * @param tel
     * @return
     */
    @GET("user/sendMessageForBound")
    public Call<BaseResult> sendMessageForBound(@Query("tel") String tel);

    /**
     * 分享信息
     *
     * @param userId
     * @return
     */
    @GET("user/shareInfo")
    public Call<GeneralResult<User>> getShareInfo(@Query("userId") Long userId);

    /**
     * 转换后的商品链接
     *
     * @param url
     * @param type
     * @return
     */
    @GET("goods/convert")
    public Call<GeneralResult<String>> getConvertedLink(@Query("url") String url, @Query("type") String type);

    /**
     * 保存临时订单信息
     *
     * @param orderId
     * @return
     */
    @GET("authed/user/tempOrder/{orderId}")
    public Call<BaseResult> saveTempOrder(@Path("orderId") String orderId);
}
