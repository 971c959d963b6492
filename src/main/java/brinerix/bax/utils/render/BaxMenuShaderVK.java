/*
 * Draws an animated full-screen fragment-shader background straight into the current Vulkan
 * swapchain image of a GpuSurface, using its own render pass, pipeline, command buffer and fence
 * on the device's graphics queue. render runs init lazily to get the device and per-frame objects.
 * It then calls ensurePipeline to build the pipeline for the swapchain's format, ensureFramebuffer
 * to get a cached framebuffer for the target image, and recordAndSubmit to record and run the
 * draw. All state is static and shared between calls, and ensurePipeline must run before
 * ensureFramebuffer because framebuffers are created against the current render pass. dispose
 * tears everything down and clears the ready flags, so a later render starts over.
 */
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
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkAttachmentDescription;
import org.lwjgl.vulkan.VkAttachmentReference;
import org.lwjgl.vulkan.VkClearValue;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkFenceCreateInfo;
import org.lwjgl.vulkan.VkFramebufferCreateInfo;
import org.lwjgl.vulkan.VkGraphicsPipelineCreateInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier;
import org.lwjgl.vulkan.VkImageViewCreateInfo;
import org.lwjgl.vulkan.VkPipelineColorBlendAttachmentState;
import org.lwjgl.vulkan.VkPipelineColorBlendStateCreateInfo;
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
import org.lwjgl.vulkan.VkViewport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brinerix.bax.mixin.client.BaxGpuDeviceAccessor;
import brinerix.bax.mixin.client.BaxGpuSurfaceAccessor;
import brinerix.bax.mixin.client.BaxVulkanGpuSurfaceAccessor;

import static org.lwjgl.util.shaderc.Shaderc.*;
import static org.lwjgl.vulkan.KHRSwapchain.VK_IMAGE_LAYOUT_PRESENT_SRC_KHR;
import static org.lwjgl.vulkan.VK10.*;

public class BaxMenuShaderVK {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    /**
     * Set in init; every Vulkan call in this class goes through vkDevice.
     */
    private static VulkanDevice vulkanDevice;
    private static VkDevice vkDevice;

    /**
     * Owned by this class, with zero meaning not created; renderPass, pipelineLayout and pipeline
     * are rebuilt together in ensurePipeline when the swapchain format changes.
     */
    private static long renderPass = 0;
    private static long pipelineLayout = 0;
    private static long pipeline = 0;
    /**
     * Non-zero only between compileShader and the end of pipeline creation, where ensurePipeline
     * destroys the modules and resets these to zero.
     */
    private static long vertShaderModule = 0;
    private static long fragShaderModule = 0;

    /**
     * One primary command buffer from commandPool, re-recorded every frame; fence is signaled when
     * the last submission of that buffer completes.
     */
    private static VkCommandBuffer commandBuffer;
    private static long commandPool = 0;
    private static long fence = 0;

    /**
     * ready records a successful init; pipelineReady records a built pipeline for
     * currentSwapchainFormat. Both stay false until the first successful build.
     */
    private static boolean ready = false;
    private static boolean pipelineReady = false;
    private static int currentSwapchainFormat = 0;

    /**
     * Zero point for u_time, taken at class load, so the animation clock counts from then rather
     * than from the first render.
     */
    private static long startTime = System.nanoTime();

    // Cache: swapchain image handle -> {framebuffer, image view}
    private static final Map<Long, long[]> framebufferCache = new HashMap<>();
    /**
     * Size the cached framebuffers were made for; it is compared on every ensureFramebuffer call.
     */
    private static int cachedFbWidth, cachedFbHeight;
    // The swapchain images the cached framebuffers were built for
    private static LongList cachedSwapchainImages;

    /**
     * Matches the PC block in FRAG_SHADER: bytes 0-3 hold u_time, 4-7 _pad and 8-15 u_resolution.
     * The same size is declared in the push constant range and written in recordAndSubmit, so all
     * three must change together.
     */
    private static final int PUSH_CONSTANT_SIZE = 16; // float time + float pad + vec2 resolution

    /**
     * Builds the triangle from gl_VertexIndex alone, with no vertex buffer: index 0 gives (-1,-1),
     * 1 gives (3,-1) and 2 gives (-1,3), a triangle that covers the whole [-1,1] clip square.
     */
    private static final String VERT_SHADER = """
        #version 450
        void main() {
            vec2 pos = vec2(gl_VertexIndex & 1, gl_VertexIndex >> 1) * 4.0 - 1.0;
            gl_Position = vec4(pos, 0.0, 1.0);
        }
        """;

    /**
     * Maps each fragment to p in [-1,1], then marches a ray from o along d in steps of 5, up to 25
     * times, until h drops below 0.4. On a hit it backs up one step and makes five checks, each
     * adding 1 to t while h is above 0.4. It estimates a normal from forward differences with
     * offset 0.01 and adds two clamped light terms. The blue tint grows with t: a ray that never
     * hits ends at t = 125, a factor of 3.75.
     */
    static final String FRAG_SHADER = """
        #version 450
        layout(push_constant) uniform PC {
            float u_time;
            float _pad;
            vec2 u_resolution;
        } pc;
        layout(location = 0) out vec4 outColor;

        float h(vec3 q) {
            float f = 1.0;
            f *= distance(q, vec3(-sin(pc.u_time * 0.181) * 0.5, sin(pc.u_time * 0.253), 1.0));
            f *= distance(q, vec3(-sin(pc.u_time * 0.252) * 0.5, sin(pc.u_time * 0.171), 1.0));
            f *= distance(q, vec3(-sin(pc.u_time * 0.133) * 0.5, sin(pc.u_time * 0.283), 1.0));
            f *= distance(q, vec3(-sin(pc.u_time * 0.264) * 0.5, sin(pc.u_time * 0.145), 1.0));
            f *= (cos(q.y)) * (cos(q.z) + 1.0) * (cos(q.x + cos(q.z * 3.0)) + 1.0)
                 - 0.21 + cos(q.z * 6.0 + pc.u_time / 20.0) * cos(q.x * 5.0) * cos(q.y * 4.5) * 0.3;
            return f;
        }

        void main() {
            vec2 p = -1.0 + 2.0 * gl_FragCoord.xy / pc.u_resolution.xy;
            vec3 o = vec3(p.x, p.y * 1.25 - 0.3, 0.0);
            vec3 d = vec3(p.x + cos(pc.u_time / 20.0) * 0.3, p.y, 1.0) / 64.0;
            vec4 c = vec4(0.0);
            float t = 0.0;
            for (int i = 0; i < 25; i++) {
                if (h(o + d * t) < 0.4) {
                    t -= 5.0;
                    for (int j = 0; j < 5; j++) { if (h(o + d * t) > 0.4) t += 1.0; }
                    vec3 e = vec3(0.01, 0.0, 0.0);
                    vec3 n = vec3(0.0);
                    n.x = h(o + d * t) - h(o + d * t + e.xyy);
                    n.y = h(o + d * t) - h(o + d * t + e.yxy);
                    n.z = h(o + d * t) - h(o + d * t + e.yyx);
                    n = normalize(n);
                    c += max(dot(vec3(0.0, 0.0, -0.15), n), 0.0) + max(dot(vec3(0.0, -0.15, 0.15), n), 0.0) * 0.155;
                    break;
                }
                t += 5.0;
            }
            outColor = c + vec4(0.1, 0.15, 0.3, 1.0) * (t * 0.03);
        }
        """;

    /**
     * Draws one frame into the surface's current swapchain image and blocks until the queue is
     * idle. A failed init is retried on the next call. Any exception while drawing is logged and
     * the frame is skipped, so errors repeat once per call instead of propagating.
     */
    public static void render(GpuSurface surface) {
        if (!ready) {
            init();
            if (!ready) return;
        }

        try {
            // Reaches the swapchain through mixin accessors; if the backend is not a
            // VulkanGpuSurface the cast throws, and the catch below logs it.
            GpuSurfaceBackend backend = ((BaxGpuSurfaceAccessor) (Object) surface).bax$getBackend();
            VulkanGpuSurface vkSurface = (VulkanGpuSurface) (Object) backend;
            BaxVulkanGpuSurfaceAccessor acc = (BaxVulkanGpuSurfaceAccessor) (Object) vkSurface;

            LongList swapchainImages = acc.bax$getSwapchainImages();
            int imageIndex = acc.bax$getCurrentImageIndex();
            int swapchainFormat = acc.bax$getSwapchainImageFormat();
            int width = acc.bax$getSwapchainWidth();
            int height = acc.bax$getSwapchainHeight();

            // With no images or a negative index there is no image to draw into. An index past the
            // end of the list makes getLong throw, which the catch logs.
            if (swapchainImages == null || swapchainImages.isEmpty() || imageIndex < 0) return;

            long swapchainImage = swapchainImages.getLong(imageIndex);

            // Order matters: ensurePipeline may destroy the render pass and every cached
            // framebuffer, and ensureFramebuffer then builds new ones against the new render pass.
            ensurePipeline(swapchainFormat);
            long fb = ensureFramebuffer(swapchainImages, swapchainImage, swapchainFormat, width, height);

            // The fence starts signaled, so the first wait returns at once. Later waits return
            // once the previous submission has finished, and only then can the pool be reset,
            // because its command buffer is no longer pending.
            vkWaitForFences(vkDevice, fence, true, Long.MAX_VALUE);
            vkResetFences(vkDevice, fence);
            vkResetCommandPool(vkDevice, commandPool, 0);

            recordAndSubmit(fb, width, height, swapchainImage);

        } catch (Exception e) {
            LOGGER.error("vk menu shader render fail", e);
        }
    }

    /**
     * Records a transition to color-attachment layout, a cleared render pass with one three-vertex
     * draw, and a transition back to present layout. It then submits with the fence and waits for
     * the queue to go idle. It expects the image in PRESENT_SRC_KHR and leaves it in that layout.
     */
    private static void recordAndSubmit(long fb, int width, int height, long swapchainImage) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkCommandBufferBeginInfo beginInfo = VkCommandBufferBeginInfo.calloc(stack)
                .sType$Default()
                .flags(VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT);
            vkBeginCommandBuffer(commandBuffer, beginInfo);

            // Swapchain PRESENT_SRC_KHR -> COLOR_ATTACHMENT_OPTIMAL
            VkImageMemoryBarrier.Buffer toColorAttach = VkImageMemoryBarrier.calloc(1, stack)
                .sType$Default()
                .srcAccessMask(VK_ACCESS_MEMORY_READ_BIT)
                .dstAccessMask(VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT)
                .oldLayout(VK_IMAGE_LAYOUT_PRESENT_SRC_KHR)
                .newLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL)
                .srcQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
                .dstQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
                .image(swapchainImage)
                .subresourceRange(r -> r.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            // Presentation reads must finish before color writes begin. The render pass's
            // initialLayout is COLOR_ATTACHMENT_OPTIMAL, so this transition has to come before
            // vkCmdBeginRenderPass or the layouts would not match.
            vkCmdPipelineBarrier(commandBuffer,
                VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT, VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT,
                0, null, null, toColorAttach);

            // Render pass with CLEAR
            VkClearValue.Buffer clearValues = VkClearValue.calloc(1, stack);
            // Opaque black, needed because loadOp is CLEAR; the triangle then overwrites every
            // pixel of the render area.
            clearValues.get(0).color().float32(0, 0f).float32(1, 0f).float32(2, 0f).float32(3, 1f);

            VkRenderPassBeginInfo rpBegin = VkRenderPassBeginInfo.calloc(stack)
                .sType$Default()
                .renderPass(renderPass)
                .framebuffer(fb)
                .pClearValues(clearValues)
                .renderArea(a -> a
                    .offset(o -> o.set(0, 0))
                    .extent(e -> e.set(width, height)));
            // The render area equals the framebuffer's size, which ensureFramebuffer keeps equal
            // to width and height.
            vkCmdBeginRenderPass(commandBuffer, rpBegin, VK_SUBPASS_CONTENTS_INLINE);

            VkViewport.Buffer viewport = VkViewport.calloc(1, stack)
                .x(0).y(0)
                .width(width).height(height)
                .minDepth(0.0f).maxDepth(1.0f);
            // Viewport and scissor are dynamic states of the pipeline, so they must be set in
            // every recording; this is what lets one pipeline serve any swapchain size.
            vkCmdSetViewport(commandBuffer, 0, viewport);

            VkRect2D.Buffer scissor = VkRect2D.calloc(1, stack);
            scissor.offset().set(0, 0);
            scissor.extent().set(width, height);
            vkCmdSetScissor(commandBuffer, 0, scissor);

            // Push constants: float time, float pad, vec2 resolution
            ByteBuffer pc = stack.malloc(PUSH_CONSTANT_SIZE);
            // Seconds since startTime as a float; for example, 2,500,000,000 ns elapsed gives 2.5.
            float elapsed = (float) ((System.nanoTime() - startTime) / 1_000_000_000.0);
            pc.putFloat(0, elapsed);          // u_time
            pc.putFloat(4, 0.0f);             // padding
            pc.putFloat(8, (float) width);    // u_resolution.x
            pc.putFloat(12, (float) height);  // u_resolution.y

            // Stage and byte range must fall inside the range declared in the pipeline layout:
            // fragment stage, offset 0, PUSH_CONSTANT_SIZE bytes.
            vkCmdPushConstants(commandBuffer, pipelineLayout,
                VK_SHADER_STAGE_FRAGMENT_BIT, 0, pc);

            vkCmdBindPipeline(commandBuffer, VK_PIPELINE_BIND_POINT_GRAPHICS, pipeline);
            // Three vertices and one instance, with no vertex buffer bound; positions come from
            // gl_VertexIndex in VERT_SHADER.
            vkCmdDraw(commandBuffer, 3, 1, 0, 0);

            vkCmdEndRenderPass(commandBuffer);

            // -> PRESENT_SRC_KHR
            VkImageMemoryBarrier.Buffer toPresent = VkImageMemoryBarrier.calloc(1, stack)
                .sType$Default()
                .srcAccessMask(VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT)
                .dstAccessMask(VK_ACCESS_MEMORY_READ_BIT)
                .oldLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL)
                .newLayout(VK_IMAGE_LAYOUT_PRESENT_SRC_KHR)
                .srcQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
                .dstQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
                .image(swapchainImage)
                .subresourceRange(r -> r.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            // Color writes must finish before the image returns to PRESENT_SRC_KHR for
            // presentation.
            vkCmdPipelineBarrier(commandBuffer,
                VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT, VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT,
                0, null, null, toPresent);

            // Recording ends here; the stack frame is popped next, so the submit info is built in
            // a fresh frame below.
            vkEndCommandBuffer(commandBuffer);
        }

        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkSubmitInfo submitInfo = VkSubmitInfo.calloc(stack)
                .sType$Default()
                .pCommandBuffers(stack.pointers(commandBuffer));
            VkQueue queue = vulkanDevice.graphicsQueue().vkQueue();
            // No semaphores are attached; the fence is signaled on completion for the next
            // render's wait.
            vkQueueSubmit(queue, submitInfo, fence);
            // Blocks the calling thread until all work on the graphics queue has finished, so when
            // render returns the image holds the finished frame.
            vkQueueWaitIdle(queue);
        }
    }

    /**
     * Gets the Vulkan device behind RenderSystem's GpuDevice, compiles both shaders, and creates a
     * command pool on the graphics queue family, one primary command buffer and a signaled fence.
     * ready is set only after every step returns. Any Throwable is logged and leaves ready false,
     * so render calls init again on the next frame.
     */
    private static void init() {
        try {
            GpuDevice gpuDevice = RenderSystem.getDevice();
            // Goes through the device accessor mixin; the cast throws if the backend is not
            // Vulkan, and the catch handles it.
            vulkanDevice = (VulkanDevice) (Object) ((BaxGpuDeviceAccessor) (Object) gpuDevice).bax$getBackend();
            vkDevice = vulkanDevice.vkDevice();

            // The first ensurePipeline call uses these modules and destroys them once the pipeline
            // is built.
            vertShaderModule = compileShader(VERT_SHADER, shaderc_vertex_shader, "bax_menu.vert");
            fragShaderModule = compileShader(FRAG_SHADER, shaderc_fragment_shader, "bax_menu.frag");

            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The pool is tied to the graphics queue family because its command buffer is
                // submitted to that queue.
                VkCommandPoolCreateInfo poolInfo = VkCommandPoolCreateInfo.calloc(stack)
                    .sType$Default()
                    .flags(VK_COMMAND_POOL_CREATE_RESET_COMMAND_BUFFER_BIT)
                    .queueFamilyIndex(vulkanDevice.graphicsQueue().queueFamilyIndex());
                var pPool = stack.mallocLong(1);
                vkCreateCommandPool(vkDevice, poolInfo, null, pPool);
                commandPool = pPool.get(0);

                VkCommandBufferAllocateInfo allocInfo = VkCommandBufferAllocateInfo.calloc(stack)
                    .sType$Default()
                    .commandPool(commandPool)
                    .level(VK_COMMAND_BUFFER_LEVEL_PRIMARY)
                    .commandBufferCount(1);
                PointerBuffer pCmdBuf = stack.mallocPointer(1);
                vkAllocateCommandBuffers(vkDevice, allocInfo, pCmdBuf);
                // Wraps the raw handle in an LWJGL object that carries the device's function
                // pointers, which vkCmd calls need.
                commandBuffer = new VkCommandBuffer(pCmdBuf.get(0), vkDevice);

                // Created signaled so the first vkWaitForFences in render returns before anything
                // has been submitted.
                VkFenceCreateInfo fenceInfo = VkFenceCreateInfo.calloc(stack)
                    .sType$Default()
                    .flags(VK_FENCE_CREATE_SIGNALED_BIT);
                var pFence = stack.mallocLong(1);
                vkCreateFence(vkDevice, fenceInfo, null, pFence);
                fence = pFence.get(0);
            }

            ready = true;
        } catch (Throwable t) {
            LOGGER.error("vk menu shader init fail", t);
        }
    }

    /**
     * Builds the pipeline layout, render pass and graphics pipeline for a color format, or returns
     * at once if they already match. On a format change it waits for the device, destroys the old
     * objects and the framebuffer cache, then rebuilds them. Creation failures throw to the
     * caller.
     */
    private static void ensurePipeline(int swapchainFormat) {
        if (pipelineReady && swapchainFormat == currentSwapchainFormat) return;

        // The shader modules are freed after each build, so a rebuild for a new format compiles
        // them again.
        if (vertShaderModule == 0) vertShaderModule = compileShader(VERT_SHADER, shaderc_vertex_shader, "bax_menu.vert");
        if (fragShaderModule == 0) fragShaderModule = compileShader(FRAG_SHADER, shaderc_fragment_shader, "bax_menu.frag");

        if (pipelineReady) {
            // Submitted work may still use the old pipeline and framebuffers; waiting for the
            // whole device makes destroying them possible.
            vkDeviceWaitIdle(vkDevice);
            if (pipeline != 0) vkDestroyPipeline(vkDevice, pipeline, null);
            if (renderPass != 0) vkDestroyRenderPass(vkDevice, renderPass, null);
            if (pipelineLayout != 0) vkDestroyPipelineLayout(vkDevice, pipelineLayout, null);
            // Each framebuffer is created against renderPass, so the cache is dropped along with
            // it and ensureFramebuffer rebuilds entries lazily.
            destroyFramebufferCache();
        }

        currentSwapchainFormat = swapchainFormat;

        // Pipeline layout with push constant range
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Fragment stage only, offset 0, PUSH_CONSTANT_SIZE bytes, matching the PC block and
            // the vkCmdPushConstants call.
            VkPushConstantRange.Buffer pushConstant = VkPushConstantRange.calloc(1, stack)
                .stageFlags(VK_SHADER_STAGE_FRAGMENT_BIT)
                .offset(0)
                .size(PUSH_CONSTANT_SIZE);

            VkPipelineLayoutCreateInfo layoutInfo = VkPipelineLayoutCreateInfo.calloc(stack)
                .sType$Default()
                .pPushConstantRanges(pushConstant);
            var pLayout = stack.mallocLong(1);
            vkCreatePipelineLayout(vkDevice, layoutInfo, null, pLayout);
            pipelineLayout = pLayout.get(0);
        }

        // Render pass: loadOp=CLEAR (don't care previous content)
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Both layouts are COLOR_ATTACHMENT_OPTIMAL because recordAndSubmit moves the image
            // into and out of present layout with explicit barriers around the pass. STORE keeps
            // the drawn pixels for presentation.
            VkAttachmentDescription.Buffer attachments = VkAttachmentDescription.calloc(1, stack);
            attachments.get(0)
                .format(swapchainFormat)
                .samples(VK_SAMPLE_COUNT_1_BIT)
                .loadOp(VK_ATTACHMENT_LOAD_OP_CLEAR)
                .storeOp(VK_ATTACHMENT_STORE_OP_STORE)
                .stencilLoadOp(VK_ATTACHMENT_LOAD_OP_DONT_CARE)
                .stencilStoreOp(VK_ATTACHMENT_STORE_OP_DONT_CARE)
                .initialLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL)
                .finalLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);

            VkAttachmentReference.Buffer colorRef = VkAttachmentReference.calloc(1, stack)
                .attachment(0)
                .layout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);

            VkSubpassDescription.Buffer subpass = VkSubpassDescription.calloc(1, stack)
                .pipelineBindPoint(VK_PIPELINE_BIND_POINT_GRAPHICS)
                .colorAttachmentCount(1)
                .pColorAttachments(colorRef);

            // Color writes in subpass 0 wait for the color-attachment-output stage of earlier
            // commands, which places them after the barrier recorded before the pass.
            VkSubpassDependency.Buffer dependency = VkSubpassDependency.calloc(1, stack)
                .srcSubpass(VK_SUBPASS_EXTERNAL)
                .dstSubpass(0)
                .srcStageMask(VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT)
                .srcAccessMask(0)
                .dstStageMask(VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT)
                .dstAccessMask(VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT);

            VkRenderPassCreateInfo rpInfo = VkRenderPassCreateInfo.calloc(stack)
                .sType$Default()
                .pAttachments(attachments)
                .pSubpasses(subpass)
                .pDependencies(dependency);

            var pRenderPass = stack.mallocLong(1);
            // Failure throws with the Vulkan result code, which render's catch logs.
            int result = vkCreateRenderPass(vkDevice, rpInfo, null, pRenderPass);
            if (result != VK_SUCCESS) throw new RuntimeException("vkCreateRenderPass failed: " + result);
            renderPass = pRenderPass.get(0);
        }

        // Graphics pipeline (fullscreen triangle -- no vertex input)
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPipelineShaderStageCreateInfo.Buffer stages = VkPipelineShaderStageCreateInfo.calloc(2, stack);
            stages.get(0).sType$Default()
                .stage(VK_SHADER_STAGE_VERTEX_BIT)
                .module(vertShaderModule)
                .pName(stack.UTF8("main"));
            stages.get(1).sType$Default()
                .stage(VK_SHADER_STAGE_FRAGMENT_BIT)
                .module(fragShaderModule)
                .pName(stack.UTF8("main"));

            // No vertex input (fullscreen triangle generated by shader)
            VkPipelineVertexInputStateCreateInfo vertexInput = VkPipelineVertexInputStateCreateInfo.calloc(stack)
                .sType$Default();

            VkPipelineInputAssemblyStateCreateInfo inputAssembly = VkPipelineInputAssemblyStateCreateInfo.calloc(stack)
                .sType$Default()
                .topology(VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST)
                .primitiveRestartEnable(false);

            // Only counts are given here; the values themselves are dynamic state set on every
            // frame.
            VkPipelineViewportStateCreateInfo viewportState = VkPipelineViewportStateCreateInfo.calloc(stack)
                .sType$Default()
                .viewportCount(1)
                .scissorCount(1);

            // Culling is off, so the generated triangle is drawn whatever its winding.
            VkPipelineRasterizationStateCreateInfo rasterizer = VkPipelineRasterizationStateCreateInfo.calloc(stack)
                .sType$Default()
                .polygonMode(VK_POLYGON_MODE_FILL)
                .lineWidth(1.0f)
                .cullMode(VK_CULL_MODE_NONE)
                .frontFace(VK_FRONT_FACE_COUNTER_CLOCKWISE);

            VkPipelineMultisampleStateCreateInfo multisample = VkPipelineMultisampleStateCreateInfo.calloc(stack)
                .sType$Default()
                .rasterizationSamples(VK_SAMPLE_COUNT_1_BIT);

            // Blending is off, so the shader output, alpha included, replaces the cleared color.
            VkPipelineColorBlendAttachmentState.Buffer blendAttachment = VkPipelineColorBlendAttachmentState.calloc(1, stack)
                .blendEnable(false)
                .colorWriteMask(VK_COLOR_COMPONENT_R_BIT | VK_COLOR_COMPONENT_G_BIT |
                                VK_COLOR_COMPONENT_B_BIT | VK_COLOR_COMPONENT_A_BIT);

            VkPipelineColorBlendStateCreateInfo colorBlend = VkPipelineColorBlendStateCreateInfo.calloc(stack)
                .sType$Default()
                .logicOpEnable(false)
                .pAttachments(blendAttachment);

            VkPipelineDynamicStateCreateInfo dynamicState = VkPipelineDynamicStateCreateInfo.calloc(stack)
                .sType$Default()
                .pDynamicStates(stack.ints(VK_DYNAMIC_STATE_VIEWPORT, VK_DYNAMIC_STATE_SCISSOR));

            VkGraphicsPipelineCreateInfo.Buffer pipelineInfo = VkGraphicsPipelineCreateInfo.calloc(1, stack)
                .sType$Default()
                .pStages(stages)
                .pVertexInputState(vertexInput)
                .pInputAssemblyState(inputAssembly)
                .pViewportState(viewportState)
                .pRasterizationState(rasterizer)
                .pMultisampleState(multisample)
                .pColorBlendState(colorBlend)
                .pDynamicState(dynamicState)
                .layout(pipelineLayout)
                .renderPass(renderPass)
                .subpass(0);

            var pPipeline = stack.mallocLong(1);
            // Created without a pipeline cache; a non-success result throws.
            int result = vkCreateGraphicsPipelines(vkDevice, VK_NULL_HANDLE, pipelineInfo, null, pPipeline);
            if (result != VK_SUCCESS) throw new RuntimeException("vkCreateGraphicsPipelines failed: " + result);
            pipeline = pPipeline.get(0);
        }

        // Cleanup shader modules (no longer needed after pipeline creation)
        if (vertShaderModule != 0) { vkDestroyShaderModule(vkDevice, vertShaderModule, null); vertShaderModule = 0; }
        if (fragShaderModule != 0) { vkDestroyShaderModule(vkDevice, fragShaderModule, null); fragShaderModule = 0; }

        // Set only after every creation step above has succeeded.
        pipelineReady = true;
    }

    /**
     * Returns the framebuffer for this swapchain image, creating an image view and framebuffer on
     * a cache miss. A size change invalidates every cached entry, because framebuffer dimensions
     * are fixed when it is created, and so does a recreated swapchain, whose images are new.
     */
    private static long ensureFramebuffer(LongList swapchainImages, long swapchainImage, int format, int width, int height) {
        // The first call always rebuilds because cachedSwapchainImages starts null. LongList
        // equality compares elements, so a recreated swapchain with new handles triggers a rebuild
        // even at the same size.
        if (width != cachedFbWidth || height != cachedFbHeight || !swapchainImages.equals(cachedSwapchainImages)) {
            destroyFramebufferCache();
            cachedFbWidth = width;
            cachedFbHeight = height;
            // A copy, so later changes to the surface's own list cannot change what the cache
            // compares against.
            cachedSwapchainImages = new LongArrayList(swapchainImages);
        }

        // A hit returns entry {framebuffer, image view}[0] without creating anything.
        long[] cached = framebufferCache.get(swapchainImage);
        if (cached != null) return cached[0];

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // A 2D view of color mip 0, layer 0, in the swapchain format so it matches the render
            // pass attachment's format.
            VkImageViewCreateInfo viewInfo = VkImageViewCreateInfo.calloc(stack)
                .sType$Default()
                .image(swapchainImage)
                .viewType(VK_IMAGE_VIEW_TYPE_2D)
                .format(format)
                .subresourceRange(r -> r.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT)
                    .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            var pView = stack.mallocLong(1);
            vkCreateImageView(vkDevice, viewInfo, null, pView);
            long colorImageView = pView.get(0);

            // Uses the current renderPass and the same size as the render area set in
            // recordAndSubmit.
            VkFramebufferCreateInfo fbInfo = VkFramebufferCreateInfo.calloc(stack)
                .sType$Default()
                .renderPass(renderPass)
                .attachmentCount(1)
                .pAttachments(stack.longs(colorImageView))
                .width(width).height(height).layers(1);
            var pFb = stack.mallocLong(1);
            vkCreateFramebuffer(vkDevice, fbInfo, null, pFb);
            long fb = pFb.get(0);

            // Both handles are kept so destroyFramebufferCache can free the view along with the
            // framebuffer.
            framebufferCache.put(swapchainImage, new long[]{fb, colorImageView});
            return fb;
        }
    }

    /**
     * Does not wait for the GPU itself. ensurePipeline and dispose wait for the device first. When
     * ensureFramebuffer calls it, the previous submission has already finished, because
     * recordAndSubmit waits for the queue to go idle.
     */
    private static void destroyFramebufferCache() {
        for (long[] entry : framebufferCache.values()) {
            vkDestroyFramebuffer(vkDevice, entry[0], null);
            vkDestroyImageView(vkDevice, entry[1], null);
        }
        framebufferCache.clear();
    }

    /**
     * Compiles GLSL to SPIR-V with shaderc using entry point main, wraps the bytes in a Vulkan
     * shader module and returns its handle. A new compiler is created and released on each call.
     * On a compile error, shaderc's message goes into the thrown exception.
     */
    private static long compileShader(String source, int kind, String name) {
        long compiler = shaderc_compiler_initialize();
        long result = shaderc_compile_into_spv(compiler, source, kind, name, "main", 0);

        if (shaderc_result_get_compilation_status(result) != shaderc_compilation_status_success) {
            String errorMsg = shaderc_result_get_error_message(result);
            shaderc_result_release(result);
            shaderc_compiler_release(compiler);
            throw new RuntimeException("Menu shader compilation failed (" + name + "): " + errorMsg);
        }

        // These bytes belong to the shaderc result, so the module is created from them before the
        // result is released below.
        ByteBuffer spirv = shaderc_result_get_bytes(result);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkShaderModuleCreateInfo createInfo = VkShaderModuleCreateInfo.calloc(stack)
                .sType$Default()
                .pCode(spirv);

            var pModule = stack.mallocLong(1);
            int vkResult = vkCreateShaderModule(vkDevice, createInfo, null, pModule);
            if (vkResult != VK_SUCCESS) {
                throw new RuntimeException("vkCreateShaderModule failed: " + vkResult);
            }

            long module = pModule.get(0);
            // Released only after vkCreateShaderModule has read the SPIR-V.
            shaderc_result_release(result);
            shaderc_compiler_release(compiler);
            return module;
        }
    }

    /**
     * Does nothing unless init succeeded. Waits for the device, then destroys the framebuffers,
     * pipeline objects, the command pool (which frees its command buffer), the fence and any
     * shader modules still held. Clearing both flags makes the next render re-run init and build
     * the pipeline again without touching the destroyed handles.
     */
    public static void dispose() {
        if (!ready) return;
        vkDeviceWaitIdle(vkDevice);

        destroyFramebufferCache();

        if (pipeline != 0) vkDestroyPipeline(vkDevice, pipeline, null);
        if (renderPass != 0) vkDestroyRenderPass(vkDevice, renderPass, null);
        if (pipelineLayout != 0) vkDestroyPipelineLayout(vkDevice, pipelineLayout, null);
        if (commandPool != 0) vkDestroyCommandPool(vkDevice, commandPool, null);
        if (fence != 0) vkDestroyFence(vkDevice, fence, null);
        if (vertShaderModule != 0) vkDestroyShaderModule(vkDevice, vertShaderModule, null);
        if (fragShaderModule != 0) vkDestroyShaderModule(vkDevice, fragShaderModule, null);

        ready = false;
        pipelineReady = false;
    }
}
