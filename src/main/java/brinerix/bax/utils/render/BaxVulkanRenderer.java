package brinerix.bax.utils.render;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuSurface;
import com.mojang.blaze3d.systems.GpuSurfaceBackend;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vulkan.VulkanDevice;
import com.mojang.blaze3d.vulkan.VulkanGpuSurface;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.shaderc.Shaderc;
import org.lwjgl.util.vma.Vma;
import org.lwjgl.util.vma.VmaAllocationCreateInfo;
import org.lwjgl.vulkan.KHRSwapchain;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkAttachmentDescription;
import org.lwjgl.vulkan.VkAttachmentReference;
import org.lwjgl.vulkan.VkBufferCreateInfo;
import org.lwjgl.vulkan.VkClearDepthStencilValue;
import org.lwjgl.vulkan.VkClearValue;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkFenceCreateInfo;
import org.lwjgl.vulkan.VkFramebufferCreateInfo;
import org.lwjgl.vulkan.VkGraphicsPipelineCreateInfo;
import org.lwjgl.vulkan.VkImageCreateInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier;
import org.lwjgl.vulkan.VkImageSubresourceRange;
import org.lwjgl.vulkan.VkImageViewCreateInfo;
import org.lwjgl.vulkan.VkPipelineColorBlendAttachmentState;
import org.lwjgl.vulkan.VkPipelineColorBlendStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineDepthStencilStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineDynamicStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineInputAssemblyStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineLayoutCreateInfo;
import org.lwjgl.vulkan.VkPipelineMultisampleStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineRasterizationStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineShaderStageCreateInfo;
import org.lwjgl.vulkan.VkPipelineVertexInputStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineViewportStateCreateInfo;
import org.lwjgl.vulkan.VkPushConstantRange;
import org.lwjgl.vulkan.VkQueue;
import org.lwjgl.vulkan.VkRect2D;
import org.lwjgl.vulkan.VkRenderPassBeginInfo;
import org.lwjgl.vulkan.VkRenderPassCreateInfo;
import org.lwjgl.vulkan.VkShaderModuleCreateInfo;
import org.lwjgl.vulkan.VkSubmitInfo;
import org.lwjgl.vulkan.VkSubpassDependency;
import org.lwjgl.vulkan.VkSubpassDescription;
import org.lwjgl.vulkan.VkVertexInputAttributeDescription;
import org.lwjgl.vulkan.VkVertexInputBindingDescription;
import org.lwjgl.vulkan.VkViewport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brinerix.bax.mixin.client.BaxGpuDeviceAccessor;
import brinerix.bax.mixin.client.BaxGpuSurfaceAccessor;
import brinerix.bax.mixin.client.BaxVulkanGpuSurfaceAccessor;

/**
 * Draws buffered 3D geometry and text over the current swapchain image from a single static
 * command buffer, fence and pool; all state is static, so calls must come from one render thread.
 */
public class BaxVulkanRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");
    /**
     * Bytes per vertex: a 12-byte float position followed by a 4-byte packed color. This must
     * match the binding stride and the attribute offsets in createPipeline.
     */
    private static final int VERTEX_SIZE = 16;

    private static VulkanDevice vulkanDevice;
    private static VkDevice vkDevice;
    private static long vma;

    private static long renderPass;
    private static long pipelineLayout;
    private static long depthPipeline;
    private static long xrayPipeline;
    private static int currentSwapchainFormat = 0;

    private static long vertShaderModule;
    private static long fragShaderModule;

    private static long depthImage;
    private static long depthAllocation;
    private static long depthImageView;
    private static long depthVertexBuffer, depthVertexAllocation;
    private static long depthIndexBuffer, depthIndexAllocation;
    private static int depthVertexBufferSize, depthIndexBufferSize;

    private static long xrayVertexBuffer, xrayVertexAllocation;
    private static long xrayIndexBuffer, xrayIndexAllocation;
    private static int xrayVertexBufferSize, xrayIndexBufferSize;

    /**
     * Keyed by swapchain image handle. Each value is {framebuffer, colorImageView}, and both are
     * destroyed together in destroyFramebufferCache.
     */
    private static final Map<Long, long[]> framebufferCache = new HashMap<>();
    /**
     * These record the size the depth image and framebuffers were built for. Both ensureDepthImage
     * and ensureFramebuffer read them, but only ensureFramebuffer writes them.
     */
    private static int cachedFbWidth, cachedFbHeight;
    /** The swapchain images the cached framebuffers were built for. */
    private static LongList cachedSwapchainImages;

    private static long commandPool;
    private static VkCommandBuffer commandBuffer;
    private static long fence;

    private static final Matrix4f viewProjection = new Matrix4f();
    /**
     * Column-major copy of a depth-range -1..1 view-projection with fixed near/far planes, kept
     * for callers outside this class. It is not used for the Vulkan draws here.
     */
    private static final float[] glViewProjFloats = new float[16];
    private static Camera currentCamera;
    private static float currentTickDelta;

    private static float camRightX, camRightY, camRightZ;
    private static float camUpX, camUpY, camUpZ;

    private static boolean ready = false;
    private static boolean pipelineReady = false;

    private static CameraRenderState currentCameraState;

    private static final String VERT_SHADER =
        "#version 450\n" +
        "layout(push_constant) uniform PC {\n" +
        "    mat4 viewProj;\n" +
        "} pc;\n" +
        "layout(location = 0) in vec3 inPos;\n" +
        "layout(location = 1) in vec4 inColor;\n" +
        "layout(location = 0) out vec4 fragColor;\n" +
        "void main() {\n" +
        "    fragColor = inColor;\n" +
        "    gl_Position = pc.viewProj * vec4(inPos, 1.0);\n" +
        "}\n";

    private static final String FRAG_SHADER =
        "#version 450\n" +
        "layout(location = 0) in vec4 fragColor;\n" +
        "layout(location = 0) out vec4 outColor;\n" +
        "void main() {\n" +
        "    outColor = fragColor;\n" +
        "}\n";

    /**
     * Looks up Minecraft's Vulkan device and allocator, compiles both shaders and creates the
     * command pool, buffer and fence. Any exception is logged and leaves ready false, so flush
     * will try again on its next call.
     */
    public static void init() {
        try {
            GpuDevice gpuDevice = RenderSystem.getDevice();
            vulkanDevice = (VulkanDevice)(Object)((BaxGpuDeviceAccessor)gpuDevice).bax$getBackend();
            vkDevice = vulkanDevice.vkDevice();
            vma = vulkanDevice.vma();

            vertShaderModule = compileShader(VERT_SHADER, Shaderc.shaderc_vertex_shader, "bax3d.vert");
            fragShaderModule = compileShader(FRAG_SHADER, Shaderc.shaderc_fragment_shader, "bax3d.frag");

            createCommandResources();

            // Set before the text renderer's init, so the text renderer starting up is not part of
            // what ready guarantees.
            ready = true;
            BaxVulkanTextRenderer.init(vkDevice, vma);
        } catch(Exception e) {
            LOGGER.error("vk renderer init fail", e);
        }
    }

    /**
     * Stores the camera for the next flush. The view-projection is computed here from the window
     * size, and flush computes it again from the swapchain size.
     */
    public static void captureCamera(Camera camera, float tickDelta, CameraRenderState cameraState) {
        currentCamera = camera;
        currentTickDelta = tickDelta;
        currentCameraState = cameraState;
        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getWidth();
        int h = mc.getWindow().getHeight();
        if (w > 0 && h > 0) computeViewProjection(w, h);
        if (camera != null) {
            // Camera right/up axes derived from the rotation quaternion
            Quaternionf rot = camera.rotation();
            float qx = rot.x, qy = rot.y, qz = rot.z, qw = rot.w;
            // Column 0 of the rotation matrix of the unit quaternion is the right axis. Identity
            // (0,0,0,1) gives right = (1,0,0) and up = (0,1,0).
            camRightX = 1.0f - 2.0f * (qy * qy + qz * qz);
            camRightY = 2.0f * (qx * qy + qw * qz);
            camRightZ = 2.0f * (qx * qz - qw * qy);
            // Column 1 of the rotation matrix is the up axis. These formulas assume the quaternion
            // is normalized.
            camUpX = 2.0f * (qx * qy - qw * qz);
            camUpY = 1.0f - 2.0f * (qx * qx + qz * qz);
            camUpZ = 2.0f * (qy * qz + qw * qx);
        }
    }

    /**
     * Records and submits everything buffered this frame into the current swapchain image, then
     * clears both the geometry buffer and the text buffer, even when rendering fails. It returns
     * early, without clearing, when nothing is buffered.
     */
    public static void flush(GpuSurface surface) {
        BaxGeometryBuffer buf = BaxGeometryBuffer.INSTANCE;
        boolean hasText = BaxTextBuffer.INSTANCE.hasAnyGeometry();
        if (!buf.hasGeometry() && !hasText) return;
        if (!ready) {
            init();
            // If initialization still fails, only the geometry buffer is dropped. Text stays in
            // its buffer.
            if (!ready) { buf.clear(); return; }
        }

        try {
            GpuSurfaceBackend backend = ((BaxGpuSurfaceAccessor) surface).bax$getBackend();
            VulkanGpuSurface vkSurface = (VulkanGpuSurface) (Object) backend;
            BaxVulkanGpuSurfaceAccessor surfaceAccessor = (BaxVulkanGpuSurfaceAccessor) vkSurface;

            LongList swapchainImages = surfaceAccessor.bax$getSwapchainImages();
            int imageIndex = surfaceAccessor.bax$getCurrentImageIndex();
            int swapchainFormat = surfaceAccessor.bax$getSwapchainImageFormat();
            int width = surfaceAccessor.bax$getSwapchainWidth();
            int height = surfaceAccessor.bax$getSwapchainHeight();

            // No image has been acquired yet, so there is nothing to draw into. The finally block
            // still clears both buffers.
            if (swapchainImages == null || swapchainImages.isEmpty() || imageIndex < 0) return;
            long swapchainImage = swapchainImages.getLong(imageIndex);

            boolean hasDepth = buf.getDepthIndexCount() > 0;
            boolean hasXray = buf.getXrayIndexCount() > 0;

            // The order matters. The pipeline and render pass must exist before the framebuffer is
            // built, and the depth image view must exist before ensureFramebuffer refers to it.
            ensurePipeline(swapchainFormat);
            ensureDepthImage(width, height);
            computeViewProjection(width, height);

            // Waits for the previous submission before the pool is reset and the shared vertex
            // buffers are overwritten. Without this, the GPU could still be reading them.
            VK10.vkWaitForFences(vkDevice, fence, true, Long.MAX_VALUE);
            VK10.vkResetCommandPool(vkDevice, commandPool, 0);

            if (hasDepth) {
                int vBytes = buf.getDepthVertexBytes(), iBytes = buf.getDepthIndexBytes();
                ensureBuffer(vBytes, true, true);
                ensureBuffer(iBytes, true, false);

                ByteBuffer vData = buf.getDepthVertexData(), iData = buf.getDepthIndexData();
                // The copy happens only when the source holds at least the byte count the buffer
                // reported. On a short source the draw still runs against whatever the GPU buffer
                // held before.
                if(vData.remaining() >= vBytes && iData.remaining() >= iBytes) {
                    uploadData(depthVertexBuffer, depthVertexAllocation, vData, vBytes);
                    uploadData(depthIndexBuffer, depthIndexAllocation, iData, iBytes);
                } else LOGGER.error("depth buffer underflow: vRem={} need={}, iRem={} need={}",
                    vData.remaining(), vBytes, iData.remaining(), iBytes);
            }
            if (hasXray) {
                int vBytes = buf.getXrayVertexBytes(), iBytes = buf.getXrayIndexBytes();
                ensureBuffer(vBytes, false, true);
                ensureBuffer(iBytes, false, false);

                ByteBuffer vData = buf.getXrayVertexData(), iData = buf.getXrayIndexData();
                if(vData.remaining() >= vBytes && iData.remaining() >= iBytes) {
                    uploadData(xrayVertexBuffer, xrayVertexAllocation, vData, vBytes);
                    uploadData(xrayIndexBuffer, xrayIndexAllocation, iData, iBytes);
                } else LOGGER.error("xray buffer underflow: vRem={} need={}, iRem={} need={}",
                    vData.remaining(), vBytes, iData.remaining(), iBytes);
            }

            long fb = ensureFramebuffer(swapchainImages, swapchainImage, swapchainFormat, width, height);
            recordAndSubmit(fb, width, height, swapchainImage, hasDepth, hasXray, buf);
        } catch(Exception e) {
            LOGGER.error("vk render fail", e);
        } finally {
            buf.clear();
            BaxTextBuffer.INSTANCE.clear();
        }
    }

    /**
     * Takes the swapchain image from present layout to color attachment, clears depth, draws the
     * depth-tested pass, then the x-ray pass, then text, and returns the image to present layout.
     * After submitting, it blocks until the queue is idle.
     */
    private static void recordAndSubmit(long fb, int width, int height,
        long swapchainImage, boolean hasDepth, boolean hasXray, BaxGeometryBuffer buf) {
        VkCommandBuffer cmd = commandBuffer;
        try(MemoryStack stack = MemoryStack.stackPush()) {
            VkCommandBufferBeginInfo beginInfo = VkCommandBufferBeginInfo.calloc(stack).sType$Default().flags(VK10.VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT);
            VK10.vkBeginCommandBuffer(cmd, beginInfo);

            VkImageMemoryBarrier.Buffer toColorAttach = VkImageMemoryBarrier.calloc(1, stack)
                .sType$Default().srcAccessMask(VK10.VK_ACCESS_MEMORY_READ_BIT)
                .dstAccessMask(VK10.VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT | VK10.VK_ACCESS_COLOR_ATTACHMENT_READ_BIT)
                .oldLayout(KHRSwapchain.VK_IMAGE_LAYOUT_PRESENT_SRC_KHR).newLayout(VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL)
                .srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED).dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
                .image(swapchainImage).subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            // Waits on all earlier work at the bottom of the pipe so the game's frame finishes
            // before this pass loads and blends onto it.
            VK10.vkCmdPipelineBarrier(cmd,
                VK10.VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT,
                VK10.VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT,
                0, null, null, toColorAttach);

            prepareCleanDepth(cmd, stack, width, height);

            VkClearValue.Buffer clearValues = VkClearValue.calloc(2, stack);
            // Depth is cleared to 0 rather than 1, which fits the GREATER_OR_EQUAL test used by
            // the depth pipeline. Both attachments use LOAD, so these clear values are never
            // applied.
            clearValues.get(1).depthStencil().depth(0.0f).stencil(0);

            var rpBegin = VkRenderPassBeginInfo.calloc(stack)
                .sType$Default().renderPass(renderPass).framebuffer(fb)
                .pClearValues(clearValues).renderArea(a -> a.offset(o -> o.set(0, 0)).extent(e -> e.set(width, height)));
            VK10.vkCmdBeginRenderPass(cmd, rpBegin, VK10.VK_SUBPASS_CONTENTS_INLINE);
            // Negative viewport height flips Y
            var viewport = VkViewport.calloc(1, stack)
                .x(0.0f).y(height).width(width).height(-height).minDepth(0.0f).maxDepth(1.0f);
            VK10.vkCmdSetViewport(cmd, 0, viewport);
            VkRect2D.Buffer scissor = VkRect2D.calloc(1, stack);
            scissor.offset().set(0, 0); scissor.extent().set(width, height);
            VK10.vkCmdSetScissor(cmd, 0, scissor);

            FloatBuffer matBuf = stack.mallocFloat(16);
            viewProjection.get(matBuf);
            // A 64-byte view over the stack matrix, matching the push-constant range in
            // createPipelineLayout. It must be pushed before the draws while the stack frame is
            // still live.
            ByteBuffer pc = MemoryUtil.memByteBuffer(MemoryUtil.memAddress(matBuf), 16 * Float.BYTES);
            VK10.vkCmdPushConstants(cmd, pipelineLayout, VK10.VK_SHADER_STAGE_VERTEX_BIT, 0, pc);

            // Depth-tested geometry is drawn first and writes depth. X-ray geometry ignores depth
            // entirely and so is drawn over it.
            if (hasDepth) {
                VK10.vkCmdBindPipeline(cmd, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, depthPipeline);
                VK10.vkCmdBindVertexBuffers(cmd, 0, stack.longs(depthVertexBuffer), stack.longs(0));
                VK10.vkCmdBindIndexBuffer(cmd, depthIndexBuffer, 0, VK10.VK_INDEX_TYPE_UINT32);
                VK10.vkCmdDrawIndexed(cmd, buf.getDepthIndexCount(), 1, 0, 0, 0);
            }
            if (hasXray) {
                VK10.vkCmdBindPipeline(cmd, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, xrayPipeline);
                VK10.vkCmdBindVertexBuffers(cmd, 0, stack.longs(xrayVertexBuffer), stack.longs(0));
                VK10.vkCmdBindIndexBuffer(cmd, xrayIndexBuffer, 0, VK10.VK_INDEX_TYPE_UINT32);
                VK10.vkCmdDrawIndexed(cmd, buf.getXrayIndexCount(), 1, 0, 0, 0);
            }

            BaxVulkanTextRenderer.record(cmd, stack, viewProjection);

            VK10.vkCmdEndRenderPass(cmd);

            VkImageMemoryBarrier.Buffer toPresent = VkImageMemoryBarrier.calloc(1, stack)
                .sType$Default().srcAccessMask(VK10.VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT)
                .dstAccessMask(VK10.VK_ACCESS_MEMORY_READ_BIT)
                .oldLayout(VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL).newLayout(KHRSwapchain.VK_IMAGE_LAYOUT_PRESENT_SRC_KHR)
                .srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED).dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
                .image(swapchainImage).subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            VK10.vkCmdPipelineBarrier(cmd,
                VK10.VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT,
                VK10.VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT,
                0, null, null, toPresent);

            VK10.vkEndCommandBuffer(cmd);
        }

        try(MemoryStack stack = MemoryStack.stackPush()) {
            VkSubmitInfo submitInfo = VkSubmitInfo.calloc(stack)
                .sType$Default().pCommandBuffers(stack.pointers(commandBuffer));
            var queue = vulkanDevice.graphicsQueue().vkQueue();
            // Reset only right before the submit that signals it again, so a frame that fails
            // earlier leaves the fence signaled and the next wait in flush does not hang.
            VK10.vkResetFences(vkDevice, fence);
            VK10.vkQueueSubmit(queue, submitInfo, fence);
            // Blocking on the queue keeps the whole flush synchronous. The fence then becomes
            // signaled, so the next wait in flush returns at once.
            VK10.vkQueueWaitIdle(queue);
        }
    }

    /**
     * Each frame moves the depth image from UNDEFINED to transfer-dst, clears it to 0, then moves
     * it to attachment layout. Previous contents are discarded, which the UNDEFINED old layout
     * permits.
     */
    private static void prepareCleanDepth(VkCommandBuffer cmd, MemoryStack stack, int width, int height) {
        VkImageMemoryBarrier.Buffer toDst = VkImageMemoryBarrier.calloc(1, stack)
            .sType$Default().srcAccessMask(0).dstAccessMask(VK10.VK_ACCESS_TRANSFER_WRITE_BIT)
            .oldLayout(VK10.VK_IMAGE_LAYOUT_UNDEFINED).newLayout(VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL)
            .srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED).dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
            .image(depthImage).subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_DEPTH_BIT)
                .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
        VK10.vkCmdPipelineBarrier(cmd, VK10.VK_PIPELINE_STAGE_TOP_OF_PIPE_BIT,
            VK10.VK_PIPELINE_STAGE_TRANSFER_BIT, 0, null, null, toDst);

        var clearVal = VkClearDepthStencilValue.calloc(stack).depth(0.0f).stencil(0);
        var range = VkImageSubresourceRange.calloc(stack)
            .aspectMask(VK10.VK_IMAGE_ASPECT_DEPTH_BIT).baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1);
        VK10.vkCmdClearDepthStencilImage(cmd, depthImage, VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL, clearVal, range);

        // Must end in DEPTH_STENCIL_ATTACHMENT_OPTIMAL because the render pass declares that as
        // the initial layout of attachment 1.
        VkImageMemoryBarrier.Buffer toAttach = VkImageMemoryBarrier.calloc(1, stack)
            .sType$Default().srcAccessMask(VK10.VK_ACCESS_TRANSFER_WRITE_BIT)
            .dstAccessMask(VK10.VK_ACCESS_DEPTH_STENCIL_ATTACHMENT_READ_BIT)
            .oldLayout(VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL).newLayout(VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL)
            .srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED).dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
            .image(depthImage).subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_DEPTH_BIT)
                .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
        VK10.vkCmdPipelineBarrier(cmd, VK10.VK_PIPELINE_STAGE_TRANSFER_BIT,
            VK10.VK_PIPELINE_STAGE_EARLY_FRAGMENT_TESTS_BIT, 0, null, null, toAttach);
    }

    /**
     * With no camera state, viewProjection becomes identity and glViewProjFloats is left as it
     * was.
     */
    private static void computeViewProjection(int width, int height) {
        if (currentCameraState == null) { viewProjection.identity(); return; }

        Matrix4f view = new Matrix4f(currentCameraState.viewRotationMatrix);
        Matrix4f proj = new Matrix4f(currentCameraState.projectionMatrix);
        // viewProjection = projection * viewRotation. The view matrix is rotation only, so
        // positions must already be relative to the camera.
        proj.mul(view, viewProjection);

        // OpenGL-style projection rebuilt from the camera's focal terms with fixed near/far planes
        float fOverAspect = currentCameraState.projectionMatrix.m00();
        float f = Math.abs(currentCameraState.projectionMatrix.m11());
        float near = 0.05f;
        float far = 1000.0f;

        Matrix4f glProj = new Matrix4f();
        glProj.m00(fOverAspect);
        glProj.m11(f);
        // These are the standard GL depth terms. With near=0.05 and far=1000, m22 is about -1.0001
        // and m32 is about -0.1000.
        glProj.m22(-(far + near) / (far - near));
        glProj.m23(-1.0f);
        glProj.m32(-(2.0f * far * near) / (far - near));
        // Clears the identity's 1 so w' = -z, which the m23 = -1 above sets up.
        glProj.m33(0.0f);

        Matrix4f glVP = new Matrix4f();
        glProj.mul(view, glVP);
        glVP.get(glViewProjFloats);
    }

    /**
     * Rebuilds the render pass, layout and both pipelines on the first call and again whenever the
     * swapchain format changes. The render pass encodes the color format, so old framebuffers are
     * destroyed too.
     */
    private static void ensurePipeline(int swapchainFormat) {
        if (pipelineReady && swapchainFormat == currentSwapchainFormat) return;

        // The shader modules are freed after each build, so a rebuild for a new format compiles
        // them again.
        if (vertShaderModule == VK10.VK_NULL_HANDLE) vertShaderModule = compileShader(VERT_SHADER, Shaderc.shaderc_vertex_shader, "bax3d.vert");
        if (fragShaderModule == VK10.VK_NULL_HANDLE) fragShaderModule = compileShader(FRAG_SHADER, Shaderc.shaderc_fragment_shader, "bax3d.frag");

        if (pipelineReady) {
            // The old objects may still be in use by submitted work and must not be destroyed
            // until the device is idle.
            VK10.vkDeviceWaitIdle(vkDevice);
            if (depthPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, depthPipeline, null);
            if (xrayPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, xrayPipeline, null);
            if (renderPass != VK10.VK_NULL_HANDLE) VK10.vkDestroyRenderPass(vkDevice, renderPass, null);
            if (pipelineLayout != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipelineLayout(vkDevice, pipelineLayout, null);
            destroyFramebufferCache();
        }

        currentSwapchainFormat = swapchainFormat;

        createPipelineLayout();
        createRenderPass(swapchainFormat);

        // Reverse-Z style: depth is cleared to 0, and a fragment passes when its depth is greater
        // than or equal to the stored value.
        depthPipeline = createPipeline(vertShaderModule, fragShaderModule, true, true, VK10.VK_COMPARE_OP_GREATER_OR_EQUAL);
        xrayPipeline = createPipeline(vertShaderModule, fragShaderModule, false, false, VK10.VK_COMPARE_OP_ALWAYS);

        // The modules are freed once the pipelines exist and compiled again above on a format
        // change.
        if (vertShaderModule != VK10.VK_NULL_HANDLE) { VK10.vkDestroyShaderModule(vkDevice, vertShaderModule, null); vertShaderModule = VK10.VK_NULL_HANDLE; }
        if (fragShaderModule != VK10.VK_NULL_HANDLE) { VK10.vkDestroyShaderModule(vkDevice, fragShaderModule, null); fragShaderModule = VK10.VK_NULL_HANDLE; }

        pipelineReady = true;
        BaxVulkanTextRenderer.ensurePipeline(renderPass, swapchainFormat);
    }

    private static void createPipelineLayout() {
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var pushConstant = VkPushConstantRange.calloc(1, stack).stageFlags(VK10.VK_SHADER_STAGE_VERTEX_BIT).offset(0).size(16 * Float.BYTES);
            var layoutInfo = VkPipelineLayoutCreateInfo.calloc(stack).sType$Default().pPushConstantRanges(pushConstant);
            LongBuffer pLayout = stack.mallocLong(1);
            VK10.vkCreatePipelineLayout(vkDevice, layoutInfo, null, pLayout);
            pipelineLayout = pLayout.get(0);
        }
    }

    private static void createRenderPass(int swapchainFormat) {
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var attachments = VkAttachmentDescription.calloc(2, stack);
            // LOAD and STORE keep the game's frame underneath, and the layout stays
            // COLOR_ATTACHMENT_OPTIMAL because barriers outside the pass handle present
            // transitions.
            attachments.get(0).format(swapchainFormat).samples(VK10.VK_SAMPLE_COUNT_1_BIT)
                .loadOp(VK10.VK_ATTACHMENT_LOAD_OP_LOAD).storeOp(VK10.VK_ATTACHMENT_STORE_OP_STORE)
                .stencilLoadOp(VK10.VK_ATTACHMENT_LOAD_OP_DONT_CARE).stencilStoreOp(VK10.VK_ATTACHMENT_STORE_OP_DONT_CARE)
                .initialLayout(VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL)
                .finalLayout(VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);

            // Must match the image format in ensureDepthImage. LOAD keeps the clear done in
            // prepareCleanDepth, and depth is not needed after the pass, so it is not stored.
            attachments.get(1).format(VK10.VK_FORMAT_D32_SFLOAT).samples(VK10.VK_SAMPLE_COUNT_1_BIT)
                .loadOp(VK10.VK_ATTACHMENT_LOAD_OP_LOAD).storeOp(VK10.VK_ATTACHMENT_STORE_OP_DONT_CARE)
                .stencilLoadOp(VK10.VK_ATTACHMENT_LOAD_OP_DONT_CARE).stencilStoreOp(VK10.VK_ATTACHMENT_STORE_OP_DONT_CARE)
                .initialLayout(VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL)
                .finalLayout(VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL);

            var colorRef = VkAttachmentReference.calloc(1, stack).attachment(0).layout(VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);
            var depthRef = VkAttachmentReference.calloc(stack).attachment(1).layout(VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL);
            var subpass = VkSubpassDescription.calloc(1, stack).pipelineBindPoint(VK10.VK_PIPELINE_BIND_POINT_GRAPHICS)
                .colorAttachmentCount(1).pColorAttachments(colorRef).pDepthStencilAttachment(depthRef);

            var dependency = VkSubpassDependency.calloc(1, stack).srcSubpass(VK10.VK_SUBPASS_EXTERNAL).dstSubpass(0)
                .srcStageMask(VK10.VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT | VK10.VK_PIPELINE_STAGE_EARLY_FRAGMENT_TESTS_BIT)
                .srcAccessMask(0)
                .dstStageMask(VK10.VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT | VK10.VK_PIPELINE_STAGE_EARLY_FRAGMENT_TESTS_BIT)
                .dstAccessMask(VK10.VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT | VK10.VK_ACCESS_DEPTH_STENCIL_ATTACHMENT_WRITE_BIT);

            var rpInfo = VkRenderPassCreateInfo.calloc(stack).sType$Default()
                .pAttachments(attachments).pSubpasses(subpass).pDependencies(dependency);
            LongBuffer pRenderPass = stack.mallocLong(1);
            int result = VK10.vkCreateRenderPass(vkDevice, rpInfo, null, pRenderPass);
            if (result != VK10.VK_SUCCESS) throw new RuntimeException("vkCreateRenderPass failed: " + result);
            renderPass = pRenderPass.get(0);
        }
    }

    /**
     * Builds one of the two pipelines. They differ only in depth test, depth write and compare op,
     * and both blend src-alpha over the existing color.
     */
    private static long createPipeline(long vertShader, long fragShader, boolean depthTestEnabled, boolean depthWriteEnabled, int depthCompareOp) {
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var stages = VkPipelineShaderStageCreateInfo.calloc(2, stack);
            stages.get(0).sType$Default().stage(VK10.VK_SHADER_STAGE_VERTEX_BIT)
                .module(vertShader).pName(stack.UTF8("main"));
            stages.get(1).sType$Default().stage(VK10.VK_SHADER_STAGE_FRAGMENT_BIT)
                .module(fragShader).pName(stack.UTF8("main"));

            var bindingDesc = VkVertexInputBindingDescription.calloc(1, stack)
                .binding(0).stride(VERTEX_SIZE).inputRate(VK10.VK_VERTEX_INPUT_RATE_VERTEX);

            // Vertex layout: vec3 position at 0, packed color at 12
            var attrDesc = VkVertexInputAttributeDescription.calloc(2, stack);
            attrDesc.get(0).location(0).binding(0).format(VK10.VK_FORMAT_R32G32B32_SFLOAT).offset(0);
            // The four packed bytes are read as B,G,R,A and normalized to 0..1. A byte of 255 in
            // the alpha slot gives alpha 1.0.
            attrDesc.get(1).location(1).binding(0).format(VK10.VK_FORMAT_B8G8R8A8_UNORM).offset(12);

            var vertexInput = VkPipelineVertexInputStateCreateInfo.calloc(stack).sType$Default()
                .pVertexBindingDescriptions(bindingDesc).pVertexAttributeDescriptions(attrDesc);

            var inputAssembly = VkPipelineInputAssemblyStateCreateInfo.calloc(stack).sType$Default()
                .topology(VK10.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST).primitiveRestartEnable(false);

            var viewportState = VkPipelineViewportStateCreateInfo.calloc(stack).sType$Default()
                .viewportCount(1).scissorCount(1);

            var rasterization = VkPipelineRasterizationStateCreateInfo.calloc(stack).sType$Default()
                .depthClampEnable(false).rasterizerDiscardEnable(false)
                .polygonMode(VK10.VK_POLYGON_MODE_FILL).cullMode(VK10.VK_CULL_MODE_NONE)
                .frontFace(VK10.VK_FRONT_FACE_COUNTER_CLOCKWISE).depthBiasEnable(false).lineWidth(1.0f);

            var multisample = VkPipelineMultisampleStateCreateInfo.calloc(stack).sType$Default()
                .rasterizationSamples(VK10.VK_SAMPLE_COUNT_1_BIT).sampleShadingEnable(false);

            var depthStencil = VkPipelineDepthStencilStateCreateInfo.calloc(stack).sType$Default()
                .depthTestEnable(depthTestEnabled).depthWriteEnable(depthWriteEnabled)
                .depthCompareOp(depthCompareOp).depthBoundsTestEnable(false).stencilTestEnable(false);

            var blendAttachment = VkPipelineColorBlendAttachmentState.calloc(1, stack)
                .blendEnable(true).srcColorBlendFactor(VK10.VK_BLEND_FACTOR_SRC_ALPHA)
                .dstColorBlendFactor(VK10.VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA).colorBlendOp(VK10.VK_BLEND_OP_ADD)
                .srcAlphaBlendFactor(VK10.VK_BLEND_FACTOR_ONE).dstAlphaBlendFactor(VK10.VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA)
                .alphaBlendOp(VK10.VK_BLEND_OP_ADD).colorWriteMask(0xF);

            var colorBlend = VkPipelineColorBlendStateCreateInfo.calloc(stack).sType$Default()
                .logicOpEnable(false).pAttachments(blendAttachment);

            // Viewport and scissor are set per frame in recordAndSubmit, so the pipelines do not
            // depend on the window size.
            var dynamicState = VkPipelineDynamicStateCreateInfo.calloc(stack).sType$Default()
                .pDynamicStates(stack.ints(VK10.VK_DYNAMIC_STATE_VIEWPORT, VK10.VK_DYNAMIC_STATE_SCISSOR));

            var pipelineInfo = VkGraphicsPipelineCreateInfo.calloc(1, stack).sType$Default()
                .pStages(stages).pVertexInputState(vertexInput).pInputAssemblyState(inputAssembly)
                .pViewportState(viewportState).pRasterizationState(rasterization)
                .pMultisampleState(multisample).pDepthStencilState(depthStencil)
                .pColorBlendState(colorBlend).pDynamicState(dynamicState)
                .layout(pipelineLayout).renderPass(renderPass).subpass(0);

            LongBuffer pPipeline = stack.mallocLong(1);
            int result = VK10.vkCreateGraphicsPipelines(vkDevice, VK10.VK_NULL_HANDLE, pipelineInfo, null, pPipeline);
            if (result != VK10.VK_SUCCESS) throw new RuntimeException("vkCreateGraphicsPipelines failed: " + result);
            return pPipeline.get(0);
        }
    }

    /**
     * Recreated when the size differs from the cached framebuffer size. The depth image has no
     * multisampling and supports transfer-dst so it can be cleared outside the pass.
     */
    private static void ensureDepthImage(int width, int height) {
        if (depthImage != VK10.VK_NULL_HANDLE && cachedFbWidth == width && cachedFbHeight == height) return;
        destroyDepthImage();
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var imageInfo = VkImageCreateInfo.calloc(stack).sType$Default()
                .imageType(VK10.VK_IMAGE_TYPE_2D).format(VK10.VK_FORMAT_D32_SFLOAT)
                .mipLevels(1).arrayLayers(1).samples(VK10.VK_SAMPLE_COUNT_1_BIT)
                .tiling(VK10.VK_IMAGE_TILING_OPTIMAL).usage(VK10.VK_IMAGE_USAGE_DEPTH_STENCIL_ATTACHMENT_BIT | VK10.VK_IMAGE_USAGE_TRANSFER_DST_BIT)
                .sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE).initialLayout(VK10.VK_IMAGE_LAYOUT_UNDEFINED);
            imageInfo.extent().set(width, height, 1);
            var allocInfo = VmaAllocationCreateInfo.calloc(stack).usage(Vma.VMA_MEMORY_USAGE_AUTO);
            LongBuffer pImage = stack.mallocLong(1);
            PointerBuffer pAlloc = stack.mallocPointer(1);
            int result = Vma.vmaCreateImage(vma, imageInfo, allocInfo, pImage, pAlloc, null);
            if (result != VK10.VK_SUCCESS) throw new RuntimeException("vmaCreateImage (depth) failed: " + result);
            depthImage = pImage.get(0);
            depthAllocation = pAlloc.get(0);

            var viewInfo = VkImageViewCreateInfo.calloc(stack).sType$Default()
                .image(depthImage).viewType(VK10.VK_IMAGE_VIEW_TYPE_2D).format(VK10.VK_FORMAT_D32_SFLOAT)
                .subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_DEPTH_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            LongBuffer pView = stack.mallocLong(1);
            VK10.vkCreateImageView(vkDevice, viewInfo, null, pView);
            depthImageView = pView.get(0);
        }
    }

    private static void destroyDepthImage() {
        if (depthImageView != VK10.VK_NULL_HANDLE) { VK10.vkDestroyImageView(vkDevice, depthImageView, null); depthImageView = VK10.VK_NULL_HANDLE; }
        if (depthImage != VK10.VK_NULL_HANDLE) { Vma.vmaDestroyImage(vma, depthImage, depthAllocation); depthImage = VK10.VK_NULL_HANDLE; depthAllocation = VK10.VK_NULL_HANDLE; }
    }

    private static long ensureFramebuffer(LongList swapchainImages, long swapchainImage, int format, int width, int height) {
        // On a resize or a recreated swapchain every cached framebuffer is dropped, since each one
        // is tied to the old size, depth view and swapchain images.
        if (width != cachedFbWidth || height != cachedFbHeight || !swapchainImages.equals(cachedSwapchainImages)) {
            destroyFramebufferCache();
            cachedFbWidth = width; cachedFbHeight = height;
            cachedSwapchainImages = new LongArrayList(swapchainImages);
        }
        long[] cached = framebufferCache.get(swapchainImage);
        // One framebuffer per swapchain image, reused for as long as the size, format and
        // swapchain stay the same.
        if (cached != null) return cached[0];

        try(MemoryStack stack = MemoryStack.stackPush()) {
            var viewInfo = VkImageViewCreateInfo.calloc(stack).sType$Default()
                .image(swapchainImage).viewType(VK10.VK_IMAGE_VIEW_TYPE_2D).format(format)
                .subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            LongBuffer pView = stack.mallocLong(1);
            VK10.vkCreateImageView(vkDevice, viewInfo, null, pView);
            long colorImageView = pView.get(0);

            var fbInfo = VkFramebufferCreateInfo.calloc(stack).sType$Default()
                .renderPass(renderPass).attachmentCount(2)
                .pAttachments(stack.longs(colorImageView, depthImageView))
                .width(width).height(height).layers(1);
            LongBuffer pFb = stack.mallocLong(1);
            VK10.vkCreateFramebuffer(vkDevice, fbInfo, null, pFb);
            long fb = pFb.get(0);

            // Entry holds the framebuffer and its color view
            framebufferCache.put(swapchainImage, new long[]{fb, colorImageView});
            return fb;
        }
    }

    private static void destroyFramebufferCache() {
        for (long[] entry : framebufferCache.values()) {
            VK10.vkDestroyFramebuffer(vkDevice, entry[0], null);
            VK10.vkDestroyImageView(vkDevice, entry[1], null);
        }
        framebufferCache.clear();
    }

    /**
     * Grows one of the four host-visible buffers. It never shrinks them and reallocates only when
     * requiredSize exceeds the current capacity. The minimums are 64 KiB for vertex buffers and 32
     * KiB for index buffers, so 10 000 bytes gives 65536.
     */
    private static void ensureBuffer(int requiredSize, boolean isDepthGroup, boolean isVertex) {
        if (isDepthGroup) {
            if (isVertex) {
                if (depthVertexBuffer != VK10.VK_NULL_HANDLE && depthVertexBufferSize >= requiredSize) return;
                // Destroying the old buffer here is safe only because flush has already waited on
                // the fence for the last submission.
                if (depthVertexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthVertexBuffer, depthVertexAllocation);
                int newSize = Math.max(requiredSize, 65536);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createHostVisibleBuffer(newSize, VK10.VK_BUFFER_USAGE_VERTEX_BUFFER_BIT, buf, alloc);
                depthVertexBuffer = buf[0]; depthVertexAllocation = alloc[0]; depthVertexBufferSize = newSize;
            } else {
                if (depthIndexBuffer != VK10.VK_NULL_HANDLE && depthIndexBufferSize >= requiredSize) return;
                if (depthIndexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthIndexBuffer, depthIndexAllocation);
                int newSize = Math.max(requiredSize, 32768);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createHostVisibleBuffer(newSize, VK10.VK_BUFFER_USAGE_INDEX_BUFFER_BIT, buf, alloc);
                depthIndexBuffer = buf[0]; depthIndexAllocation = alloc[0]; depthIndexBufferSize = newSize;
            }
        } else {
            if (isVertex) {
                if (xrayVertexBuffer != VK10.VK_NULL_HANDLE && xrayVertexBufferSize >= requiredSize) return;
                if (xrayVertexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayVertexBuffer, xrayVertexAllocation);
                int newSize = Math.max(requiredSize, 65536);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createHostVisibleBuffer(newSize, VK10.VK_BUFFER_USAGE_VERTEX_BUFFER_BIT, buf, alloc);
                xrayVertexBuffer = buf[0]; xrayVertexAllocation = alloc[0]; xrayVertexBufferSize = newSize;
            } else {
                if (xrayIndexBuffer != VK10.VK_NULL_HANDLE && xrayIndexBufferSize >= requiredSize) return;
                if (xrayIndexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayIndexBuffer, xrayIndexAllocation);
                int newSize = Math.max(requiredSize, 32768);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createHostVisibleBuffer(newSize, VK10.VK_BUFFER_USAGE_INDEX_BUFFER_BIT, buf, alloc);
                xrayIndexBuffer = buf[0]; xrayIndexAllocation = alloc[0]; xrayIndexBufferSize = newSize;
            }
        }
    }

    private static void createHostVisibleBuffer(int size, int usage, long[] outBuffer, long[] outAllocation) {
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var bufferInfo = VkBufferCreateInfo.calloc(stack).sType$Default()
                .size(size).usage(usage).sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE);
            var allocInfo = VmaAllocationCreateInfo.calloc(stack)
                .usage(Vma.VMA_MEMORY_USAGE_AUTO)
                .flags(Vma.VMA_ALLOCATION_CREATE_HOST_ACCESS_SEQUENTIAL_WRITE_BIT | Vma.VMA_ALLOCATION_CREATE_MAPPED_BIT);
            LongBuffer pBuffer = stack.mallocLong(1);
            PointerBuffer pAllocation = stack.mallocPointer(1);
            int result = Vma.vmaCreateBuffer(vma, bufferInfo, allocInfo, pBuffer, pAllocation, null);
            if (result != VK10.VK_SUCCESS) throw new RuntimeException("vmaCreateBuffer failed: " + result);
            outBuffer[0] = pBuffer.get(0);
            outAllocation[0] = pAllocation.get(0);
        }
    }

    /**
     * Copies size bytes from the start of data's address. The data's position is not advanced.
     */
    private static void uploadData(long buffer, long allocation, ByteBuffer data, int size) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer ppData = stack.mallocPointer(1);
            int result = Vma.vmaMapMemory(vma, allocation, ppData);
            if(result != VK10.VK_SUCCESS) { LOGGER.error("vmaMapMemory fail: {}", result); return; }
            MemoryUtil.memCopy(MemoryUtil.memAddress(data), ppData.get(0), size);
            Vma.vmaUnmapMemory(vma, allocation);
            // Flushes in case the memory is not host-coherent, so the writes reach the GPU.
            Vma.vmaFlushAllocation(vma, allocation, 0, VK10.VK_WHOLE_SIZE);
        }
    }

    private static void createCommandResources() {
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var poolInfo = VkCommandPoolCreateInfo.calloc(stack).sType$Default()
                .flags(VK10.VK_COMMAND_POOL_CREATE_RESET_COMMAND_BUFFER_BIT)
                .queueFamilyIndex(vulkanDevice.graphicsQueue().queueFamilyIndex());
            LongBuffer pPool = stack.mallocLong(1);
            VK10.vkCreateCommandPool(vkDevice, poolInfo, null, pPool);
            commandPool = pPool.get(0);

            var allocInfo = VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                .commandPool(commandPool).level(VK10.VK_COMMAND_BUFFER_LEVEL_PRIMARY).commandBufferCount(1);
            PointerBuffer pCmdBuf = stack.mallocPointer(1);
            VK10.vkAllocateCommandBuffers(vkDevice, allocInfo, pCmdBuf);
            commandBuffer = new VkCommandBuffer(pCmdBuf.get(0), vkDevice);

            // Created signaled so the first wait in flush returns immediately
            var fenceInfo = VkFenceCreateInfo.calloc(stack).sType$Default().flags(VK10.VK_FENCE_CREATE_SIGNALED_BIT);
            LongBuffer pFence = stack.mallocLong(1);
            VK10.vkCreateFence(vkDevice, fenceInfo, null, pFence);
            fence = pFence.get(0);
        }
    }

    /**
     * Compiles GLSL to SPIR-V with entry point "main" and wraps the result in a shader module. The
     * shaderc result and compiler are released on success and on compile failure.
     */
    private static long compileShader(String source, int kind, String name) {
        long compiler = Shaderc.shaderc_compiler_initialize();
        long result = Shaderc.shaderc_compile_into_spv(compiler, source, kind, name, "main", 0);
        int status = Shaderc.shaderc_result_get_compilation_status(result);
        if (status != Shaderc.shaderc_compilation_status_success) {
            String errorMsg = Shaderc.shaderc_result_get_error_message(result);
            Shaderc.shaderc_result_release(result);
            Shaderc.shaderc_compiler_release(compiler);
            throw new RuntimeException("Shader compilation failed (" + name + "): " + errorMsg);
        }
        ByteBuffer spirv = Shaderc.shaderc_result_get_bytes(result);
        try(MemoryStack stack = MemoryStack.stackPush()) {
            var createInfo = VkShaderModuleCreateInfo.calloc(stack).sType$Default().pCode(spirv);
            LongBuffer pModule = stack.mallocLong(1);
            int vkResult = VK10.vkCreateShaderModule(vkDevice, createInfo, null, pModule);
            if(vkResult != VK10.VK_SUCCESS) throw new RuntimeException("vkCreateShaderModule failed: " + vkResult);
            long module = pModule.get(0);
            Shaderc.shaderc_result_release(result);
            Shaderc.shaderc_compiler_release(compiler);
            return module;
        }
    }

    /**
     * Waits for the device to go idle, then frees every object this class owns and disposes the
     * text renderer and geometry buffer. Handles are not reset, so dispose must not be followed by
     * further use without init.
     */
    public static void dispose() {
        if(!ready) return;
        ready = false; pipelineReady = false;
        VK10.vkDeviceWaitIdle(vkDevice);
        if (fence != VK10.VK_NULL_HANDLE) VK10.vkDestroyFence(vkDevice, fence, null);
        if (commandPool != VK10.VK_NULL_HANDLE) VK10.vkDestroyCommandPool(vkDevice, commandPool, null);
        destroyFramebufferCache();
        destroyDepthImage();
        if (depthVertexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthVertexBuffer, depthVertexAllocation);
        if (depthIndexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthIndexBuffer, depthIndexAllocation);
        if (xrayVertexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayVertexBuffer, xrayVertexAllocation);
        if (xrayIndexBuffer != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayIndexBuffer, xrayIndexAllocation);
        if (depthPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, depthPipeline, null);
        if (xrayPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, xrayPipeline, null);
        if (pipelineLayout != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipelineLayout(vkDevice, pipelineLayout, null);
        if (renderPass != VK10.VK_NULL_HANDLE) VK10.vkDestroyRenderPass(vkDevice, renderPass, null);
        if (vertShaderModule != VK10.VK_NULL_HANDLE) VK10.vkDestroyShaderModule(vkDevice, vertShaderModule, null);
        if (fragShaderModule != VK10.VK_NULL_HANDLE) VK10.vkDestroyShaderModule(vkDevice, fragShaderModule, null);
        BaxVulkanTextRenderer.dispose();
        BaxGeometryBuffer.INSTANCE.dispose();
    }

    public static boolean isReady() { return ready; }
    public static long getCommandPool() { return commandPool; }
    public static VkQueue getGraphicsQueue() { return vulkanDevice.graphicsQueue().vkQueue(); }
    /**
     * Returns the live matrix, not a copy, so it changes on every capture and flush.
     */
    public static Matrix4f getViewProjection() { return viewProjection; }
    public static float[] getGLViewProjFloats() { return glViewProjFloats; }
    public static float getCamRightX() { return camRightX; } public static float getCamRightY() { return camRightY; } public static float getCamRightZ() { return camRightZ; }
    public static float getCamUpX() { return camUpX; } public static float getCamUpY() { return camUpY; } public static float getCamUpZ() { return camUpZ; }
}
